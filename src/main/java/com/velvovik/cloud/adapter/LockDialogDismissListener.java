/*
 * Redraws the lock settings list whenever the password dialog closes, so row states match the
 * stored password.
 */
package com.velvovik.cloud.adapter;

import android.content.DialogInterface;

class LockDialogDismissListener implements DialogInterface.OnDismissListener {

    final LockSettingAdapter owner;

    LockDialogDismissListener(LockSettingAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.notifyDataSetChanged();
    }
}
