/*
 * Network and download receiver for the gallery screen. On a connect event it rebroadcasts the
 * app's net action only when the network is really available; download events go to the shared
 * file-open dialog.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;

import com.velvovik.cloud.transfer.FileOpenDialog;
import com.velvovik.library.receiver.NetReceiver;
import com.velvovik.library.util.DensityUtil;

class GalleryUrlReceiver extends NetReceiver {
    final GalleryUrlActivity activity;

    GalleryUrlReceiver(GalleryUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnect(Intent intent) {
        if (DensityUtil.isNetworkAvailable()) {
            Intent newIntent = new Intent("com.velvovik.cloud.action_net");
            activity.sendBroadcast(newIntent);
        }
    }

    @Override
    public void onDownload(Intent intent) {
        // The base receiver handling runs first, and then the file-open dialog reacts to the
        // status in the intent.
        super.onDownload(intent);
        FileOpenDialog.getInstance().handleStatusChange(intent, activity);
    }
}
