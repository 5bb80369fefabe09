/*
 * Network broadcast receiver for the message screen. On connect events it rebroadcasts a network
 * action, and on download events it runs the base handling and then passes the intent to
 * FileOpenDialog.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;

import com.velvovik.cloud.transfer.FileOpenDialog;
import com.velvovik.library.receiver.NetReceiver;
import com.velvovik.library.util.DensityUtil;

class MessageReceiver extends NetReceiver {
    final MessageActivity activity;

    MessageReceiver(final MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnect(final Intent intent) {
        // The com.velvovik.cloud.action_net broadcast goes out only when the network is reported
        // available.
        if (DensityUtil.isNetworkAvailable()) {
            final Intent intent2 = new Intent(
                    "com.velvovik.cloud.action_net");
            this.activity.sendBroadcast(intent2);
        }
    }

    @Override
    public void onDownload(final Intent intent) {
        // The parent's download handling runs first, then the shared FileOpenDialog instance
        // receives the same intent together with this activity.
        super.onDownload(intent);
        FileOpenDialog.getInstance().handleStatusChange(intent, activity);
    }
}
