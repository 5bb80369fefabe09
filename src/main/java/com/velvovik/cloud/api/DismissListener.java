/*
 * Dialog button handler that only dismisses the dialog it is clicked in.
 */
package com.velvovik.cloud.api;

import android.app.Dialog;

import com.velvovik.library.dialog.ButtonCallback;

class DismissListener implements ButtonCallback {
    final UiCallback uiCallback;

    DismissListener(UiCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    @Override
    public void onClick(Dialog dialog) {
        dialog.dismiss();
    }
}
