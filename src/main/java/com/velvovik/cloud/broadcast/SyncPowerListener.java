/*
 * Handles account callbacks: on logout it starts a sync unless low-power rules or the sync setting
 * block it, and on login it passes the context to the chat and notify socket managers through
 * onNetworkChanged.
 */
package com.velvovik.cloud.broadcast;

import android.content.Context;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.socket.ChatSocketManager;
import com.velvovik.cloud.socket.NotifySocketManager;
import com.velvovik.library.AppConfig;
import com.velvovik.library.services.SyncService;
import com.velvovik.library.settings.AccountCallback;

public class SyncPowerListener implements AccountCallback {

    @Override
    public void onLogout(Context context) {
        // Skips when the low-power flag is on and the device is low on power and not charging, or
        // when isSynced is false.
        if ((AppConfig.getSyncFlag(context, "SynLowPowerFlag") && SyncService.isLowPower && !SyncService.isCharging)
                || !AppConfig.isSynced(context)) {
            return;
        }

        GKApplication.getInstance().startSync();
    }

    @Override
    public void onLogin(Context context) {
        ChatSocketManager.getInstance().onNetworkChanged(context);
        NotifySocketManager.getInstance().onNetworkChanged(context);
    }

}
