/*
 * Refreshes user info every 40 s while the app is visible and the notify socket is disconnected.
 * Otherwise it parks in wait() until CompareHandler message 4 notifies it. It loops until
 * CompareService.destroyed is set.
 */
package com.velvovik.cloud.services;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.socket.NotifySocketManager;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;

class RefreshThread extends Thread {
    final CompareService service;

    RefreshThread(CompareService service) {
        this.service = service;
    }

    @Override
    public void run() {
        while (!service.destroyed) {
            boolean isAvaliable = DensityUtil.isNetworkAvailable();
            // With no network, or with refreshSuspended set, paused keeps its last value, so the
            // thread sleeps or waits as it did before.
            if (isAvaliable && !service.refreshSuspended) {
                if (GKApplication.getInstance().isAppVisible()
                        && !NotifySocketManager.getInstance().isConnected()) {
                    DebugLog.logTrace("userinfo", "=========================>refresh");
                    NotifySocketManager.refreshUserInfo();
                    service.paused = false;
                } else {
                    service.paused = true;
                }

            }
            try {
                if (service.paused) {
                    synchronized (this) {
                        try {
                            DebugLog.logTrace("thread", "wait");
                            wait();
                        } catch (InterruptedException e) {
                            // Woken up or interrupted: re-check the loop condition
                        }
                    }
                } else {
                    // onDestroy sets destroyed and then interrupts, which cuts this sleep short so
                    // that the loop condition is checked again and the thread ends.
                    Thread.sleep(40000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
