/*
 * Cancel button of a JavaScript confirm dialog. Cancelling the JsResult makes the page's confirm()
 * call return false.
 */
package com.velvovik.library.web;

import android.app.Dialog;
import android.webkit.JsResult;

import com.velvovik.library.dialog.ButtonCallback;

class ConfirmCancelListener implements ButtonCallback {
    final ProgressWebChromeClient owner;
    final JsResult result;

    ConfirmCancelListener(ProgressWebChromeClient client, JsResult jsResult) {
        owner = client;
        result = jsResult;
    }

    @Override
    public void onClick(Dialog dialog) {
        result.cancel();
    }
}
