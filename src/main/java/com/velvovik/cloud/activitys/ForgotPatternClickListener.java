/*
 * Click listener for the lock pattern screen: each click passes its LockPatternActivity and the
 * flag true to DensityUtil.logout.
 */
package com.velvovik.cloud.activitys;

import android.view.View;

import com.velvovik.library.util.DensityUtil;

class ForgotPatternClickListener implements View.OnClickListener {
    final LockPatternActivity activity;

    ForgotPatternClickListener(final LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        DensityUtil.logout(this.activity, true);
    }
}
