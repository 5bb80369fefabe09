/*
 * Caches the enterprise name view of one section header row.
 */
package com.velvovik.cloud.adapter;

import android.widget.TextView;

class ShareMountHeaderHolder {
	TextView nameText;
}
