/*
 * Handler that routes messages to MainViewActivity by msg.what: 1 initializes, 3 refreshes the
 * drawer data, 4 updates account info, 5 updates the message flag and 0 clears exitPending. It
 * holds the activity only through a WeakReference, so queued messages do not keep a destroyed
 * activity in memory.
 */
package com.velvovik.cloud.activitys;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MainViewHandler extends Handler {
    private final WeakReference<MainViewActivity> activityRef;

    public MainViewHandler(MainViewActivity activity) {
        this.activityRef = new WeakReference<MainViewActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainViewActivity activity = this.activityRef.get();
        // Messages that arrive after the activity has been garbage collected are dropped.
        if (activity != null) {
            // Any what value other than 0, 1, 3, 4 or 5 matches no case and has no effect.
            switch (msg.what) {
                case 1: {
                    activity.initialize();
                    break;
                }
                case 3: {
                    // The drawer cases skip silently while drawerLayout is still null.
                    if (activity.drawerLayout != null) {
                        activity.drawerLayout.refreshData();
                    }
                    break;
                }
                case 4: {
                    if (activity.drawerLayout != null) {
                        activity.drawerLayout.updateAccountInfo();
                    }
                    break;
                }
                case 5: {
                    if (activity.drawerLayout != null) {
                        activity.drawerLayout.updateMessageFlag();
                    }
                    break;
                }
                case 0: {
                    activity.exitPending = false;
                    break;
                }
            }
        }
    }
}
