/*
 * Cancel button handler for the lock pattern screen, ending it through finishWithState regardless
 * of the current intent action or stage.
 */
package com.velvovik.cloud.activitys;

import android.view.View;

/**
 * Click handler that always passes 0 to LockPatternActivity.finishWithState.
 */
class PatternCancelClickListener implements View.OnClickListener {
    final LockPatternActivity activity;

    PatternCancelClickListener(final LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.finishWithState(0);
    }
}
