/*
 * Holds a folder row's views once they are looked up, so FolderListAdapter.getView can reuse them
 * from the view tag.
 */
package com.velvovik.cloud.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class FolderViewHolder {

    TextView nameText;
    ImageView iconView;
    LinearLayout container;
    Button addButton;
}
