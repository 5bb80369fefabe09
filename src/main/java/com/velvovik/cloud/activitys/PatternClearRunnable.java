/*
 * Runnable that clears the drawn pattern on the lock view and then calls
 * statusView.onPatternCleared, in that order.
 */
package com.velvovik.cloud.activitys;

class PatternClearRunnable implements Runnable {
    final LockPatternActivity activity;

    PatternClearRunnable(final LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.lockPatternView.clearPattern();
        this.activity.statusView.onPatternCleared();
    }
}
