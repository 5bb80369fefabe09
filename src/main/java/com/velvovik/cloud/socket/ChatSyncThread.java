/*
 * Runs one message sync of a ChatSocketManager on its own thread, started when a newer chat
 * message arrives.
 */
package com.velvovik.cloud.socket;

class ChatSyncThread extends Thread {

    final ChatSocketManager manager;

    ChatSyncThread(ChatSocketManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.syncMessages();
    }
}
