/*
 * Handles one pushed notification type on its own thread. "system" refreshes user info at once,
 * but when the network is down or the app is inactive it only sets a pending-update flag in
 * AppConfig. "member" fetches new messages. "compare" and any other type do nothing.
 */
package com.velvovik.cloud.socket;

import com.velvovik.cloud.GKApplication;
import com.velvovik.library.AppConfig;
import com.velvovik.library.util.DensityUtil;

class NotifyDispatchThread extends Thread {

    final String type;
    final NotifySocketManager manager;

    NotifyDispatchThread(NotifySocketManager manager, String type) {
        this.manager = manager;
        this.type = type;
    }

    @Override
    public void run() {
        switch (this.type) {
            case "system":
                if (!DensityUtil.isNetworkConnected() || !GKApplication.getInstance().isActive()) {
                    AppConfig.setNotifySystemUpdate(GKApplication.getInstance(), true);
                } else {
                    NotifySocketManager.refreshUserInfo();
                }
                break;
            case "member":
                NotifySocketManager.handleNewMessages();
                break;
            case "compare":
            default:
                break;
        }
    }
}
