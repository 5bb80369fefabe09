/*
 * After the cache is cleared, shows a success toast by inserting the clear-cache label into the
 * success format string, then rebuilds the settings action bar.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.callback.SimpleCallback;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class ClearCacheCallback implements SimpleCallback {
    final SettingActivity activity;

    ClearCacheCallback(SettingActivity a) {
        activity = a;
    }

    @Override
    public void onDone() {
        MessageUtil.showToast(String.format(activity.getString(R.string.action_succuss), activity.getString(R.string.clear_cache)));
        activity.initActionBar();
    }
}
