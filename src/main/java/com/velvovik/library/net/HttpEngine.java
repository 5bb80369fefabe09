package com.velvovik.library.net;

/**
 * Shared HTTP state. NetConnection builds a client per request and UploadTask one per task, so
 * there is nothing shared to drop at logout.
 */
public final class HttpEngine {

    private HttpEngine() {
    }

    public static void release() {
    }
}
