/*
 * Timer task that, when it fires, posts message 1 to the connection's main-thread handler to
 * request a reconnect.
 */
package com.velvovik.cloud.socket;

import java.util.TimerTask;

class ReconnectTask extends TimerTask {

    final SocketConnection owner;

    ReconnectTask(SocketConnection owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.handler != null) {
            owner.handler.sendEmptyMessage(1);
        }
    }
}
