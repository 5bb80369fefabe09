/*
 * Action callback bound to a MessageActivity; onAction returns at once, so invoking it changes
 * nothing on the screen.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.popup.ActionCallback;

class MessageNoopCallback implements ActionCallback {
    final MessageActivity activity;

    MessageNoopCallback(final MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
    }
}
