/*
 * Caches a single label view for reuse in a row.
 */
package com.velvovik.cloud.adapter;

import android.widget.TextView;

class TextViewHolder {
	TextView label;
}
