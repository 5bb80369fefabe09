package com.velvovik.library.util;

import android.app.Dialog;
import android.content.Context;

import com.velvovik.library.dialog.ButtonCallback;

/**
 * OK of the logout and re-login dialogs: logs out, keeping the cached files.
 */
final class LogoutButtonCallback implements ButtonCallback {
    final Context context;

    LogoutButtonCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(Dialog dialog) {
        DensityUtil.logout(context, false);
    }
}
