/*
 * Caches the views of one FileListAdapter row, stored as the row's tag for recycling.
 */
package com.velvovik.cloud.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class FileItemViewHolder {
    TextView nameText;
    TextView sizeText;
    TextView timeText;
    ImageView picView;
    ImageView selectedView;
    View dividerView;
}
