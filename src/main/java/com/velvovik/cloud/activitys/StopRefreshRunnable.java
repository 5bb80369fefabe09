/*
 * Runnable that hides MainViewActivity's message button, doing nothing if that button is still
 * null when it runs.
 */
package com.velvovik.cloud.activitys;

class StopRefreshRunnable implements Runnable {
    final MainViewActivity activity;

    StopRefreshRunnable(final MainViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.messageButton != null) {
            this.activity.messageButton.hide();
        }
    }
}
