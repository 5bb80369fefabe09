/*
 * Caches the views of one inflated chat row, stored as the row's tag, so ChatAdapter looks them up
 * once per inflation and rebinds them on reuse.
 */
package com.velvovik.cloud.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ChatViewHolder {
    TextView contentText;
    TextView datelineView;
    TextView senderNameView;
    ImageView avatarView;
    ProgressBar progressBar;
    ImageView failIcon;
    LinearLayout contentLayout;
    RelativeLayout textContainer;
    RelativeLayout fileContainer;
    ImageView fileIconView;
    TextView fileNameView;
    TextView fileSizeView;
}
