/*
 * Dialog button callback that calls cancel(true) on the fragment's shareTask and clears the field;
 * when no task is set, nothing happens.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Dialog;

import com.velvovik.library.dialog.ButtonCallback;

class CancelTaskListener implements ButtonCallback {

    final FileListFragment owner;

    CancelTaskListener(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(Dialog dialog) {
        if (owner.shareTask != null) {
            owner.shareTask.cancel(true);
            owner.shareTask = null;
        }
    }
}
