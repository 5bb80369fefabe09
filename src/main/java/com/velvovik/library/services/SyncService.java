/*
 * Background service that owns a SyncThread doing repeated sync passes and a SyncHandler that
 * starts and wakes that thread. onCreate builds the thread, asks the handler to start it and
 * registers SyncReceiver for battery and power broadcasts. onStartCommand and onResult queue a
 * wake-up for a paused thread. onDestroy sets destroyed and notifies the thread so its loop can
 * end.
 */
package com.velvovik.library.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.velvovik.library.ResultListener;
import com.velvovik.library.util.DebugLog;

public class SyncService extends Service implements ResultListener {
    /**
     * Sleep between passes while syncing is enabled.
     */
    int syncIntervalMs = 15000;
    boolean syncPaused=false;
    boolean destroyed;

    Thread syncThread;
    // message 1 starts the sync thread, message 2 wakes it up
    private Handler handler = new SyncHandler(this);
    private final BroadcastReceiver receiver=new SyncReceiver(this);
    /**
     * Static, so the battery state is shared by every instance and can be read or written through
     * any of them.
     */
    public static boolean isCharging=false;
    public static boolean isLowPower=false;


    public SyncService() {
    }

    public void startSyncThread(){
        syncThread = new SyncThread(this);
    }

    @Override
    public void onResult(boolean sucess) {
        if (handler != null && syncThread != null && sucess && syncPaused) {
            // Removing before sending collapses repeated calls into one wake-up 500 ms after the
            // last call.
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 500L);
        }
    }

    /**
     * GKApplication.startSync after a pause: a thread waiting on the pause looks again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onResult(true);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        DebugLog.logTrace("SyncService", "onCreate");
        // The thread must exist before message 1 is handled, since the handler ignores a null
        // syncThread.
        startSyncThread();
        handler.sendEmptyMessage(1);
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(receiver, filter);


    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterReceiver(receiver);
        // Set before notifyAll so the woken thread sees it and leaves its loop.
        destroyed = true;
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
        if (syncThread != null) {
            synchronized (syncThread) {
                syncThread.notifyAll();
            }
        }
        DebugLog.logQuiet("SyncService", "onDestroy");
    }

}
