/*
 * Starts folder loads and keeps one thread reference per kind of caller. load picks
 * RemoteFileListThread when the callback is a FileListFragment and FileListLoadThread otherwise.
 * It also queues message 1 on a main-looper TimeoutHandler. Each thread removes that message once
 * it has delivered its cached list, and both cancel methods remove it as well.
 */
package com.velvovik.cloud.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvovik.cloud.fragmentitem.FileListFragment;

public class FileListLoader {

    private static FileListLoader instance;
    FileListCallback callback;
    private Thread fragmentLoadThread;
    private Thread listLoadThread;
    private Handler timeoutHandler = new TimeoutHandler(this, Looper.getMainLooper());

    public synchronized static FileListLoader getInstance() {
        if (instance == null) {
            instance = new FileListLoader();
        }
        return instance;
    }

    public FileListLoader() {
    }

    public void load(Context context, String path, int mountId, int order, FileListCallback callback) {
        this.callback = callback;

        // The delay is 90 ms, because sendEmptyMessageDelayed takes milliseconds. If the thread
        // has not called removeTimeout by then, TimeoutHandler receives message 1 on the main
        // thread.
        timeoutHandler.sendEmptyMessageDelayed(1, 90);
        if (callback instanceof FileListFragment) {
            fragmentLoadThread = new RemoteFileListThread(this, callback, path, mountId, context);
            fragmentLoadThread.start();
        } else {
            listLoadThread = new FileListLoadThread(this, callback, order, path, mountId, context);
            listLoadThread.start();
        }
    }

    /**
     * Interrupting only requests a stop; a thread that has already reached its network call may
     * still deliver callbacks.
     */
    public void cancelFragmentLoad() {
        if (fragmentLoadThread != null) {
            fragmentLoadThread.interrupt();
            fragmentLoadThread = null;
        }
        removeTimeout();
    }

    public void cancelLoad() {
        if (listLoadThread != null) {
            listLoadThread.interrupt();
            listLoadThread = null;
        }
        removeTimeout();
    }

    public void removeTimeout() {
        timeoutHandler.removeMessages(1);
    }
}
