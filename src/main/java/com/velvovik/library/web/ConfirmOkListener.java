/*
 * OK button of a JavaScript confirm dialog. Confirming the JsResult makes the page's confirm()
 * call return true.
 */
package com.velvovik.library.web;

import android.app.Dialog;
import android.webkit.JsResult;

import com.velvovik.library.dialog.ButtonCallback;

class ConfirmOkListener implements ButtonCallback {
    final ProgressWebChromeClient owner;
    final JsResult result;

    ConfirmOkListener(ProgressWebChromeClient client, JsResult jsResult) {
        owner = client;
        result = jsResult;
    }

    @Override
    public void onClick(Dialog dialog) {
        result.confirm();
    }
}
