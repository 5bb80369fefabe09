/*
 * Runs DownloadService.retryDownloads on this handler's looper when message 1 arrives; NetReceiver
 * requests that message through sendThrottledMessage.
 */
package com.velvovik.cloud.services;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {
    final DownloadService service;

    DownloadHandler(DownloadService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                service.retryDownloads();
                break;
        }
        super.handleMessage(msg);
    }
}
