/*
 * Decides where the start screen goes next. If the account manager holds an account of the app's
 * type, it opens the main view and closes the start activity. Otherwise it shows either the login
 * controls or the login animation.
 */
package com.velvovik.cloud.activitys;

import android.accounts.AccountManager;
import android.content.Intent;

import com.velvovik.cloud.launch.AccountLoginHandler;
import com.velvovik.cloud.launch.SchemeUrlHandler;

class AccountCheckRunnable implements Runnable {
    final StartActivity activity;

    AccountCheckRunnable(StartActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        AccountManager am = AccountManager.get(activity);
        // One account of this type is enough to skip login. A null AccountManager falls through to
        // the login choice below.
        if (am != null && am.getAccountsByType("com.velvovik.yunku.cywp").length > 0) {
            Intent intent = new Intent(activity, MainViewActivity.class);
            activity.startActivity(intent);
            activity.finish();
            return;
        }
        // Both branches make the same choice whether or not the scheme URL was handled: a pending
        // login request shows the controls, and otherwise the animation plays.
        if (SchemeUrlHandler.getInstance().isHandled()) {
            if (AccountLoginHandler.getInstance().isLoginRequested()) {
                activity.showControls();
            } else {
                activity.showLoginAnimation();
            }
        } else if (AccountLoginHandler.getInstance().isLoginRequested()) {
            activity.showControls();
        } else {
            activity.showLoginAnimation();
        }
    }
}
