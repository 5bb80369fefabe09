/*
 * Popup item callback for the member detail screen that hands its stored string, path, to
 * DensityUtil.sendEmail when the first row is chosen.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.popup.ActionPopupWindow;
import com.velvovik.library.popup.ItemClickCallback;
import com.velvovik.library.util.DensityUtil;

class MemberDetailCopyListener implements ItemClickCallback {
    final MemberDetailActivity activity;
    final String path;

    MemberDetailCopyListener(final MemberDetailActivity activity, final String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onItemClick(final ActionPopupWindow actionPopupWindow,
                               final int position, final int action) {
        // Position 0 passes path with empty strings for the remaining two arguments; every other
        // position reaches the empty default and does nothing.
        switch (position) {
            case 0: {
                DensityUtil.sendEmail(this.activity, path, "", "");

            }

            default:
        }
    }
}
