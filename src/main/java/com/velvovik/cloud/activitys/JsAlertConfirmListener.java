/*
 * Dialog button callback that confirms the pending JavaScript alert result, so the page's script
 * resumes once the alert is closed.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.webkit.JsResult;

import com.velvovik.library.dialog.ButtonCallback;

class JsAlertConfirmListener implements ButtonCallback {
    final FunctionWebChromeClient owner;
    final JsResult result;

    JsAlertConfirmListener(FunctionWebChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(Dialog dialog) {
        result.confirm();
    }
}
