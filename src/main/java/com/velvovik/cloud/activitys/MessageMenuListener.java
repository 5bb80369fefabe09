/*
 * Popup menu callback for one message on the chat screen, keeping the message and its file
 * metadata so a chosen row can act on them through MessageActivity.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.data.ChatMetaData;
import com.velvovik.library.data.MessageData;
import com.velvovik.library.popup.ActionPopupWindow;
import com.velvovik.library.popup.ItemClickCallback;

/**
 * Only action 0 is handled: position 0 passes the message to showReplyDialog, position 1 passes the
 * metadata and true to openFile.
 */
class MessageMenuListener implements ItemClickCallback {
    final MessageActivity activity;
    final MessageData message;
    final ChatMetaData metaData;

    MessageMenuListener(final MessageActivity activity, final MessageData message,
                        final ChatMetaData metaData) {
        this.activity = activity;
        this.message = message;
        this.metaData = metaData;
    }

    @Override
    public void onItemClick(final ActionPopupWindow actionPopupWindow, final int position,
                               final int action) {
        // Calls with any other action value return without effect, whatever the position.
        if (action == 0) {
            switch (position) {
                case 0: {
                    // The return keeps the reply case from running on into the openFile case
                    // below.
                    activity.showReplyDialog(this.message);
                    return;
                }
                case 1: {
                    // Positions above 1 match no case and do nothing.
                    activity.openFile(this.metaData, true);
                }
            }
        }
    }
}
