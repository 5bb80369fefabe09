package com.velvovik.library.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.velvovik.library.dialog.ButtonCallback;

/**
 * OK of the no-storage dialog: closes the screen that showed it.
 */
final class FinishButtonCallback implements ButtonCallback {
    final Context context;

    FinishButtonCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(Dialog dialog) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
