/*
 * Runnable that asks MainViewActivity's message button to update its count, skipping the call
 * while that button is still null.
 */
package com.velvovik.cloud.activitys;

class StartRefreshRunnable implements Runnable {
    final MainViewActivity activity;

    StartRefreshRunnable(final MainViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.messageButton != null) {
            this.activity.messageButton.updateCount(activity);
        }
    }
}
