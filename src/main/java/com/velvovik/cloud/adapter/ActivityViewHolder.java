/*
 * Caches the four views of one ActivityAdapter entry row.
 */
package com.velvovik.cloud.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ActivityViewHolder {
    TextView nameText;
    TextView dateText;
    ImageView avatarView;
    TextView commentText;
}
