package com.velvovik.cloud.activitys;

import android.view.View;

/**
 * Click handler that always passes 0 to LockPatternActivity.access$1800.
 */
class PatternCancelClickListener implements View.OnClickListener {
    final LockPatternActivity activity;

    PatternCancelClickListener(final LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        LockPatternActivity.access$1800(this.activity, 0);
    }
}
