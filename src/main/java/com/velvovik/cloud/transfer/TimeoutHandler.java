package com.velvovik.cloud.transfer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 1 is the loader's timeout: no list arrived in time, so the callback clears its list.
 */
class TimeoutHandler extends Handler {
    final FileListLoader loader;

    TimeoutHandler(FileListLoader loader, Looper looper) {
        super(looper);
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && loader.callback != null) {
            loader.callback.onLoadFinished();
        }
    }
}
