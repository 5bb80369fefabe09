package com.velvovik.library.util;

import android.app.Dialog;

import com.velvovik.library.callback.SimpleCallback;
import com.velvovik.library.dialog.ButtonCallback;

/**
 * OK of the clear-cache dialog: deletes the cached files, then tells the caller.
 */
final class ClearCacheButtonCallback implements ButtonCallback {
    final SimpleCallback callback;

    ClearCacheButtonCallback(SimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(Dialog dialog) {
        CacheManager.clearAll();
        if (callback != null) {
            callback.onDone();
        }
    }
}
