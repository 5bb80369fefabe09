/*
 * Popup item callback for the member detail screen. It keeps the activity and a string, path, and
 * hands that string to DensityUtil's SMS or phone call helper according to the chosen row.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.popup.ActionPopupWindow;
import com.velvovik.library.popup.ItemClickCallback;
import com.velvovik.library.util.DensityUtil;

class MemberDetailActionListener implements ItemClickCallback {
    final MemberDetailActivity activity;
    final String path;

    MemberDetailActionListener(final MemberDetailActivity activity, final String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onItemClick(final ActionPopupWindow actionPopupWindow,
                               final int position, final int action) {
        // Position 1 opens an SMS to path and position 0 passes it to callPhone. Other positions
        // are ignored.
        switch (position) {
            case 1: {
                // An empty string is passed as the SMS body argument.
                DensityUtil.sendSms(this.activity, this.path, "");
                break;
            }
            case 0: {
                DensityUtil.callPhone(this.activity, this.path);
            }
        }
    }
}
