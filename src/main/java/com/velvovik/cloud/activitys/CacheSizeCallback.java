/*
 * Shows the cache size delivered by a callback as formatted text in the settings screen.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.callback.ResultCallback;
import com.velvovik.library.util.DensityUtil;

class CacheSizeCallback implements ResultCallback {
    final SettingActivity activity;

    CacheSizeCallback(SettingActivity a) {
        activity = a;
    }

    @Override
    public void onResult(Object objResult) {
        // The result's string form must parse as a long, or Long.parseLong throws
        // NumberFormatException; a null result throws before that.
        long size = Long.parseLong(objResult.toString());
        activity.cacheSizeView.setText(DensityUtil.formatSize(activity, size));
    }
}
