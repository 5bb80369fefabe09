/*
 * Handler through which CompareService and LoginCheckThread start and wake the service's worker
 * threads. Message 2 starts the user-info thread, and message 3 starts the refresh thread and
 * subscribes the service to app visibility changes. Message 4 wakes a refresh thread blocked in
 * wait(). The service is held only weakly, so messages that arrive after it is collected do
 * nothing.
 */
package com.velvovik.cloud.services;

import android.os.Handler;
import android.os.Message;

import com.velvovik.cloud.GKApplication;
import com.velvovik.library.util.DebugLog;

import java.lang.ref.WeakReference;

class CompareHandler extends Handler {
    private final WeakReference<CompareService> serviceRef;
    public CompareHandler(CompareService service) {
        serviceRef = new WeakReference<>(service);
    }
    @Override
    public void handleMessage(Message msg) {
        CompareService service = serviceRef.get();
        if (service != null) {
            switch (msg.what) {
                case 2:
                    // Checking for NEW keeps start() from being called twice, which would throw
                    // IllegalThreadStateException.
                    if (service.userInfoThread != null
                            && service.userInfoThread.getState() == Thread.State.NEW) {
                        service.userInfoThread.start();
                    }
                    break;

                case 3:
                    if (service.refreshThread != null) {
                        if (service.refreshThread.getState() == Thread.State.NEW) {
                            service.refreshThread.start();
                        }

                        GKApplication.getInstance().setVisibilityListener(service);
                    }
                    break;
                case 4:
                    if (service.refreshThread != null && service.refreshThread.getState() == Thread.State.WAITING) {
                        DebugLog.logTrace("thread", "refresh wake up");
                        // notify must hold the thread object's monitor, the same one RefreshThread
                        // waits on in its synchronized (this) block.
                        synchronized (service.refreshThread) {
                            service.refreshThread.notify();
                        }
                    }
                    break;
            }
        }
    }
}
