/*
 * Runnable that attaches MainViewActivity to the AccountLoginHandler instance and then asks it to
 * refresh the login, attaching first so the handler holds the activity.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.cloud.launch.AccountLoginHandler;

class SyncRefreshRunnable implements Runnable {
    final MainViewActivity activity;

    SyncRefreshRunnable(final MainViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AccountLoginHandler.getInstance().attachActivity(activity);
        AccountLoginHandler.getInstance().refreshLogin();
    }
}
