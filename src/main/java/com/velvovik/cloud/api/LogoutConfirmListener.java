/*
 * Confirm-button handler for the switch-login dialog. It starts DensityUtil.logout with the stored
 * context and passes a LogoutCallback, which shows a message and closes the main screen once
 * logout completes.
 */
package com.velvovik.cloud.api;

import android.app.Dialog;
import android.content.Context;

import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.util.DensityUtil;

class LogoutConfirmListener implements ButtonCallback{
    final UiCallback uiCallback;
    final Context context;

    LogoutConfirmListener(UiCallback uiCallback, Context context) {
        this.uiCallback = uiCallback;
        this.context = context;
    }

    @Override
    public void onClick(Dialog dialog) {
        DensityUtil.logout(context, new LogoutCallback(this));
    }
}
