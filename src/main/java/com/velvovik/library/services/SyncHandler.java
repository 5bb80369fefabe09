/*
 * Runs on the looper that created it and drives SyncService's worker thread: message 1 starts it
 * once, and message 2 wakes it from a pause.
 */
package com.velvovik.library.services;

import android.os.Handler;
import android.os.Message;

import com.velvovik.library.util.DebugLog;

class SyncHandler extends Handler {
    final SyncService service;

    SyncHandler(SyncService service){
        this.service=service;
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // wake the sync thread only while it waits on itself
                if (service.syncThread != null && service.syncThread.getState() == Thread.State.WAITING) {
                    DebugLog.logTrace("SyncService", "sync wake up");
                    // notify must hold the thread object's monitor, the same one SyncThread waits
                    // on inside synchronized(this).
                    synchronized (service.syncThread) {
                        service.syncThread.notify();
                    }
                }
                break;
            case 1:
                // Only a NEW thread may be started; starting it a second time would throw
                // IllegalThreadStateException.
                if (service.syncThread != null && service.syncThread.getState() == Thread.State.NEW) {
                    service.syncThread.start();
                }
                break;
            default:
                break;
        }
    }
}
