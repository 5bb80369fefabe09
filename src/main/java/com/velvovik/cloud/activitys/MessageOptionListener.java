/*
 * Popup callback that turns a chosen option of a message into a CloudClient fetchByKey request,
 * sent with the message id and that option's opt value.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.data.MessageData;
import com.velvovik.library.data.MessageOption;
import com.velvovik.library.popup.ActionPopupWindow;
import com.velvovik.library.popup.ItemClickCallback;

class MessageOptionListener implements ItemClickCallback {
    final MessageActivity activity;
    final MessageData message;

    MessageOptionListener(final MessageActivity activity, final MessageData message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onItemClick(final ActionPopupWindow actionPopupWindow,
                               final int position, final int action) {
        // Only action 0 sends a request. The position picks the MessageOption from the message's
        // option list, so it must be a valid index or get throws, and the returned task replaces
        // requestTask.
        switch (action) {
            case 0: {
                this.activity.requestTask = CloudClient.getInstance()
                        .fetchByKey(this.activity, activity,
                                this.message.getId(),
                                ((MessageOption) this.message.getOptDataList().get(position)).getOpt());
            }
        }
    }
}
