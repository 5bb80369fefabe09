/*
 * Network receiver for the preview screen. On connect it sends the app's net broadcast, but only
 * when DensityUtil reports the network available. On download events it runs the base handling
 * first and then passes the intent to the shared FileOpenDialog.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;

import com.velvovik.cloud.transfer.FileOpenDialog;
import com.velvovik.library.receiver.NetReceiver;
import com.velvovik.library.util.DensityUtil;

class PreviewReceiver extends NetReceiver {
    final PreviewActivity activity;
    
    PreviewReceiver(PreviewActivity previewactivity)
    {
        activity = previewactivity;
    }
    
    @Override
    public void onConnect(Intent intent)
    {
        if (DensityUtil.isNetworkAvailable())
        {
            Intent intent1 = new Intent("com.velvovik.cloud.action_net");
            activity.sendBroadcast(intent1);
        }
    }

    @Override
    public void onDownload(Intent intent)
    {
        super.onDownload(intent);
        FileOpenDialog.getInstance().handleStatusChange(intent, activity);
    }
}
