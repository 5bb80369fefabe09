/*
 * Caches the child views of one member row so rebinding skips findViewById lookups.
 */
package com.velvovik.cloud.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MemberViewHolder2 {
	ImageView checkIcon;
	TextView name;
	TextView description;
	ImageView avatar;
	ImageView enterIcon;
	TextView invitedFlag;
}
