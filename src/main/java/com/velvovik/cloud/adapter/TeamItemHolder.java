/*
 * Caches a sidebar row's name, picture and checked-marker views for reuse.
 */
package com.velvovik.cloud.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class TeamItemHolder {
    TextView nameView;
    ImageView picView;
    View selectedView;
}
