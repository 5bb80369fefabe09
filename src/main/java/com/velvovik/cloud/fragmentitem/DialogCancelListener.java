/*
 * On the dialog's cancel button, cancels the fragment's load and upload tasks if they exist. It
 * sets both fields to null so later null checks see no running task.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Dialog;

import com.velvovik.library.dialog.ButtonCallback;

class DialogCancelListener implements ButtonCallback {
    private final FileListFragment fragment;

    DialogCancelListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(Dialog dialog) {
        if (fragment.loadTask != null) {
            fragment.loadTask.cancel(true);
            fragment.loadTask = null;
        }
        if (fragment.uploadTask != null) {
            fragment.uploadTask.cancel(true);
            fragment.uploadTask = null;
        }
    }
}
