package com.velvovik.cloud.fragmentitem;

import android.content.DialogInterface;
import android.support.v7.view.ActionMode;

/**
 * On dismiss, calls finish() on the held dialog if there is one, then always sets the owner's mode to
 * 0.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {

    final FileListFragment owner;
    final ActionMode dialog;

    DialogDismissListener(FileListFragment owner, ActionMode dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog != null) {
            this.dialog.finish();
        }

        owner.setMode(0);
    }
}
