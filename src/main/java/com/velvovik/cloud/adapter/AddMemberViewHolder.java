/*
 * Caches the description, icon and title views of an add-member row.
 */
package com.velvovik.cloud.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class AddMemberViewHolder {

    TextView descText;
    ImageView iconView;
    TextView titleText;
}
