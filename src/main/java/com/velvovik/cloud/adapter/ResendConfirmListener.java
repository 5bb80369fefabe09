/*
 * Runs when a resend is confirmed. It sets the message's state to 1, which hides the fail icon
 * and, for the user's own message, shows progress. It passes the message to the chat fragment's
 * notifyUpdate and redraws the list.
 */
package com.velvovik.cloud.adapter;

import android.app.Dialog;

import com.velvovik.cloud.fragmentitem.ChatFragment;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.dialog.ButtonCallback;

class ResendConfirmListener implements ButtonCallback {
    final TaskData message;
    final ResendClickListener resendListener;

    ResendConfirmListener(ResendClickListener resendListener, TaskData message) {
        this.resendListener = resendListener;
        this.message = message;
    }

    @Override
    public void onClick(Dialog dialog) {
        message.setState(1);
        ChatFragment.getInstance().notifyUpdate(message);
        resendListener.adapter.notifyDataSetChanged();
    }
}
