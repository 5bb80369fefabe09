/*
 * Caches the single text view of a link setting row.
 */
package com.velvovik.cloud.adapter;

import android.widget.TextView;

class LinkSettingViewHolder {
    TextView itemText;
}
