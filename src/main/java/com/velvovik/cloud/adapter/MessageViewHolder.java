/*
 * Caches the child views of one message row so rebinding skips view lookups.
 */
package com.velvovik.cloud.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class MessageViewHolder {
    View messageLayout;
    TextView dateText;
    ImageView actionIcon;
    TextView contentText;
    TextView memberNameText;
    TextView libraryNameText;
    ImageView avatar;
    ImageView fileIcon;
    TextView fileNameText;
    View fileView;
    TextView fileSizeText;
}
