/*
 * One-off user-info refresh started by CompareService. Clearing the notify flag afterwards stops
 * later visibility events from starting another one.
 */
package com.velvovik.cloud.services;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.socket.NotifySocketManager;
import com.velvovik.library.AppConfig;

class UserInfoThread extends Thread {
    final CompareService service;

    UserInfoThread(CompareService service) {
        this.service = service;
    }

    @Override
    public void run() {
        NotifySocketManager.refreshUserInfo();
        AppConfig.setNotifySystemUpdate(GKApplication.getInstance(), false);
    }
}
