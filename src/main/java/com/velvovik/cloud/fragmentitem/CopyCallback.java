package com.velvovik.cloud.fragmentitem;

import android.support.v7.view.ActionMode;

import com.velvovik.library.callback.ResultCallback;

/**
 * Gets the selected paths from the copy branch and starts file operation 2 with their string form,
 * then calls finish() on the mode.
 */
class CopyCallback implements ResultCallback {

    final EditModeCallback parent;
    final ActionMode mode;

    CopyCallback(EditModeCallback editModecallback, ActionMode editmode) {
        parent = editModecallback;
        mode = editmode;
    }

    @Override
    public void onResult(Object result) {
        parent.fragment.openFolderPicker(2, result.toString());
        mode.finish();
    }
}
