/*
 * Used when a cached file is opened directly. Any state change closes the dialog, and a failure
 * closes it and then shows the error message.
 */
package com.velvovik.cloud.transfer;

import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.TaskCallback;

class ProgressCallback implements TaskCallback {
    final FileOpenDialog owner;

    ProgressCallback(FileOpenDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(int state) {
        owner.dialog.dismiss();
    }

    @Override
    public void onFailed(String msg) {
        owner.dialog.dismiss();
        MessageUtil.showError(msg);
    }
}
