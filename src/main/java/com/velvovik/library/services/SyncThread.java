/*
 * Loops until the service is destroyed. When sync is enabled, each pass queues sync files, resumes
 * uploads and then sleeps syncIntervalMs. Otherwise it marks the service paused and waits on its
 * own monitor until SyncHandler or onDestroy notifies it.
 */
package com.velvovik.library.services;

import com.velvovik.library.AppContext;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.net.SyncManager;

class SyncThread extends Thread {
    final SyncService service;

    SyncThread(SyncService syncService){
        this.service=syncService;
    }

    @Override
    public void run() {
        while (!service.destroyed) {
            if (AppContext.getInstance().isSyncEnabled()) {
                SyncManager.addSyncFilesToDatabase();
                SyncFileStore.getInstance().resumeUploads();
                service.syncPaused = false;
            } else {
                service.syncPaused = true;
            }

            try {
                if (service.syncPaused) {
                    synchronized (this) {
                        try {
                            DebugLog.logTrace("SyncService", "sync wait");
                            // Rechecked under the lock so the thread does not wait if sync was
                            // re-enabled or the service was destroyed since the top of the loop.
                            if (!AppContext.getInstance().isSyncEnabled() && !service.destroyed) {
                                wait();
                            }
                        } catch (InterruptedException e) {
                            // interrupted while waiting; the loop checks again
                        }
                    }
                } else {
                    // notify does not reach a sleeping thread, so after destroy this thread exits
                    // only when the sleep ends.
                    Thread.sleep(service.syncIntervalMs);
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }
}
