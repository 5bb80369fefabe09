/*
 * Caches a member row's avatar and name views for MemberListAdapter's view recycling.
 */
package com.velvovik.cloud.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MemberViewHolder {

    ImageView avatarView;
    TextView nameText;
}
