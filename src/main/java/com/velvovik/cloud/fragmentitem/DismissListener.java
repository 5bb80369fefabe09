/*
 * Puts the file list fragment back in mode 0 whenever the dialog it is attached to is dismissed,
 * whatever the cause.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    private final FileListFragment fragment;

    DismissListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.setMode(0);
    }
}
