/*
 * Caches a section header's title view for recycled header rows.
 */
package com.velvovik.cloud.adapter;

import android.widget.TextView;

class HeaderHolder {
    TextView title;
}
