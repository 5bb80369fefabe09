/*
 * Wraps a SimpleCallback as a dialog ButtonCallback, so that clicking the button calls its onDone;
 * MessageUtil's overwrite dialog uses it.
 */
package com.velvovik.library.util;

import android.app.Dialog;

import com.velvovik.library.callback.SimpleCallback;
import com.velvovik.library.dialog.ButtonCallback;

/**
 * OK of a confirmation dialog: runs the caller's callback.
 */
final class DoneButtonCallback implements ButtonCallback {
    final SimpleCallback callback;

    DoneButtonCallback(SimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(Dialog dialog) {
        // A null callback makes the click do nothing here.
        if (callback != null) {
            callback.onDone();
        }
    }
}
