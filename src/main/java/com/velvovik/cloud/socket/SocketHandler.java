/*
 * Main-thread handler that turns message 1 from ReconnectTask or SocketListener into a reconnect
 * attempt through isSocketActive; the connection is held weakly, so messages that arrive after it
 * is collected are dropped.
 */
package com.velvovik.cloud.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class SocketHandler extends Handler {

    private final WeakReference<SocketConnection> owner;

    public SocketHandler(SocketConnection owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<SocketConnection>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        final SocketConnection socketConnection = owner.get();
        if (socketConnection != null) {
            switch (msg.what) {
                // message 1 triggers a reconnect attempt
                case 1:
                    socketConnection.isSocketActive();
                    break;
            }
        }
    }
}
