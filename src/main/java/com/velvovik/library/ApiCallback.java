package com.velvovik.library;

/**
 * Result of an asynchronous API task. requestCode names the task (e.g. 87 quit team, 107 destroy
 * team, 51 login), errorCode is 1 for no network, 2 when the chat is not logged in, -1 otherwise.
 */
public interface ApiCallback {
    void onResult(int requestCode, Object result, int errorCode);
}
