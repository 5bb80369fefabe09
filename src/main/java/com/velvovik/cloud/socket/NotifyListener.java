/*
 * Callbacks NotifySocketManager fires on new messages or user changes.
 */
package com.velvovik.cloud.socket;

public interface NotifyListener {
    public void onMessageChanged();
    public void onUserChanged();
}
