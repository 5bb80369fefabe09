/*
 * Used after a finished download is opened. A state change dismisses the dialog on the UI thread
 * through DismissRunnable, while a failure only shows the error and leaves the dialog open.
 */
package com.velvovik.cloud.transfer;

import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.TaskCallback;

class ProgressUiCallback implements TaskCallback {
    final FileOpenDialog owner;

    ProgressUiCallback(FileOpenDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(int state) {
        owner.activity.runOnUiThread(new DismissRunnable(this));
    }

    @Override
    public void onFailed(String msg) {
        MessageUtil.showError(msg);
    }
}
