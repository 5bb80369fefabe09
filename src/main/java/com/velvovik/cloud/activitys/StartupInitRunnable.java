/*
 * When run, begins the account login flow through AccountLoginHandler for the start activity.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.cloud.launch.AccountLoginHandler;

class StartupInitRunnable implements Runnable {
    final StartActivity activity;

    StartupInitRunnable(StartActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        AccountLoginHandler.getInstance().startLogin(activity);
    }
}
