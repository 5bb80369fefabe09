/*
 * Action callback holding a MessageActivity whose onAction has an empty body, so triggering it
 * does nothing.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.popup.ActionCallback;

class MessageEmptyCallback implements ActionCallback {
    final MessageActivity activity;

    MessageEmptyCallback(final MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
    }
}
