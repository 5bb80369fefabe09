/*
 * Click listener for a LockPatternActivity whose onClick takes no action, so clicks on its view
 * change nothing.
 */
package com.velvovik.cloud.activitys;

import android.view.View;

class EmptyPatternClickListener implements View.OnClickListener {
    final LockPatternActivity activity;

    EmptyPatternClickListener(final LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
    }
}
