/*
 * Unbound service that opens the chat and notify socket connections when created. On each start
 * command it stores itself in the static instance and launches a LongConnectThread unless one was
 * already created. START_STICKY asks the system to recreate it after it is killed, and onDestroy
 * interrupts the member-sync thread.
 */
package com.velvovik.cloud.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velvovik.cloud.socket.ChatSocketManager;
import com.velvovik.cloud.socket.NotifySocketManager;
import com.velvovik.library.util.DebugLog;

public class ChatService extends Service {
    private Thread longConnectThread;
    public static ChatService instance;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ChatSocketManager.getInstance().startConnection();
        NotifySocketManager.getInstance().startConnection();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logTrace("longConnect", "onDestroy");
        if (longConnectThread != null) {
            longConnectThread.interrupt();
            longConnectThread = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        // A finished thread leaves this field set, so later start commands do not run the sync
        // again.
        if (longConnectThread == null) {
            longConnectThread = new LongConnectThread(this);
            longConnectThread.start();
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }
}
