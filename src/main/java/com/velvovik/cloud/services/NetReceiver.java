/*
 * Registered by DownloadService.onCreate; each net-action broadcast asks the service for a
 * throttled message 1, which leads to retryDownloads.
 */
package com.velvovik.cloud.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvovik.library.util.DebugLog;

class NetReceiver extends BroadcastReceiver {
    final DownloadService service;

    NetReceiver(DownloadService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logQuiet("DownloadService", "onNetReceiver");
        if ("com.velvovik.cloud.action_net".equals(intent.getAction())) {
            service.sendThrottledMessage(1);
        }
    }
}
