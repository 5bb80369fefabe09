/*
 * Keeps one ProgressItemSync per registered row view and starts or stops its polling on request.
 * register must run for a view before sync or stop, since both look the task up by view. setPaused
 * stores its flag under the shared lock and wakes waiters when unpausing.
 */
package com.velvovik.cloud.transfer;

import android.view.View;

import com.velvovik.cloud.adapter.FileListAdapter2;
import com.velvovik.library.util.DebugLog;

import java.util.HashMap;

public class ProgressSyncManager {
    final Object lock = new Object();
    private boolean paused;
    private HashMap<View, ProgressItemSync> syncTasks = new HashMap<>();
    FileListAdapter2 adapter;

    public ProgressSyncManager(FileListAdapter2 adapter) {
        this.adapter = adapter;
    }

    public void register(View view) {
        ProgressItemSync task = new ProgressItemSync(this, view);
        syncTasks.put(view, task);

    }

    public void setPaused(boolean paused) {
        synchronized (lock) {
            this.paused = paused;
            if (!this.paused) {
                lock.notifyAll();
            }
        }
    }

    public void sync(View view) {
        DebugLog.logDefault("ProgressSyncManager:sync");
        ProgressItemSync syncTask = syncTasks.get(view);
        // A running task is not restarted, so repeated calls do not stack reposts. The first pass
        // runs synchronously on the caller's thread.
        if (!syncTask.isRunning()) {
            syncTask.run();
        }
    }

    public void stop(View view) {

        ProgressItemSync syncTask = syncTasks.get(view);
        if (syncTasks.get(view).isRunning()) {
            syncTask.stop();
        }

    }
}
