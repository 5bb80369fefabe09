/*
 * Holds one popup grid cell's label and icon views between binds.
 */
package com.velvovik.library.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class GridViewHolder {
    TextView descText;
    ImageView icon;
}
