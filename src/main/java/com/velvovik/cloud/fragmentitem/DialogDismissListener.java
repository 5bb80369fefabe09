package com.velvovik.cloud.fragmentitem;

import android.content.DialogInterface;

/**
 * On dismiss, calls c() on the held dialog if there is one, then always sets the owner's mode to
 * 0.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {

    final FileListFragment owner;
    final android.support.v7.d.a_2 dialog;

    DialogDismissListener(FileListFragment owner, android.support.v7.d.a_2 dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog != null) {
            this.dialog.c();
        }

        owner.setMode(0);
    }
}
