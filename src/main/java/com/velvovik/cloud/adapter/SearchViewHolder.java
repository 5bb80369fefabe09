/*
 * Holds the content and date views of one search row.
 */
package com.velvovik.cloud.adapter;

import android.widget.TextView;

class SearchViewHolder {
    TextView contentView;
    TextView datelineView;
}
