/*
 * Forwards download progress to the dialog's handler as a what-6 message with the percentage in
 * arg1, so ProgressHandler updates the bar on the handler's looper instead of the caller's thread.
 */
package com.velvovik.cloud.transfer;

import android.os.Message;

import com.velvovik.library.net.ProgressListener;

class HttpProgressListener implements ProgressListener {
    final FileOpenDialog owner;

    HttpProgressListener(FileOpenDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        if (owner.handler != null) {
            Message msg = new Message();
            msg.what = 6;
            msg.arg1 = progress;
            owner.handler.sendMessage(msg);
        }
    }
}
