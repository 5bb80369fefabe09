/*
 * Receives a task's new state code or an error message.
 */
package com.velvovik.library.util;

public interface TaskCallback {
    public void onStateChanged(int status);

    public void onFailed(String errorMsg);
}
