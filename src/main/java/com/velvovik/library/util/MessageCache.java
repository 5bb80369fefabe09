package com.velvovik.library.util;

import com.velvovik.library.data.MessageListData;

/**
 * First page of the "updates" messages, kept for the message screen; dropped on logout
 * (CacheManager.release).
 */
public final class MessageCache {

    private static MessageListData messages;

    public static synchronized void saveMessages(MessageListData data) {
        messages = data;
    }

    public static synchronized MessageListData getMessages() {
        return messages;
    }

    static synchronized void clear() {
        messages = null;
    }
}
