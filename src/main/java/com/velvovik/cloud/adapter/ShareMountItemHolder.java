/*
 * Caches the name and logo views of one mount entry row.
 */
package com.velvovik.cloud.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ShareMountItemHolder {
	TextView nameText;
	ImageView picIcon;
}
