/*
 * When the progress dialog closes for any reason, clears the owner's progressReady and
 * dialogShowing flags and requests interruption of any open thread it started.
 */
package com.velvovik.cloud.transfer;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final FileOpenDialog owner;

    DialogDismissListener(FileOpenDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        owner.progressReady = false;
        owner.dialogShowing = false;
        if (owner.workThread != null) {
            owner.workThread.interrupt();
        }
    }
}
