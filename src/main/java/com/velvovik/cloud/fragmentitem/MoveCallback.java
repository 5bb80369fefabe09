package com.velvovik.cloud.fragmentitem;

import android.support.v7.view.ActionMode;

import com.velvovik.library.callback.ResultCallback;

/**
 * Gets the selected paths from the move branch and starts file operation 1 with their string form,
 * then calls finish() on the mode.
 */
class MoveCallback implements ResultCallback {

    final EditModeCallback parent;
    final ActionMode mode;

    MoveCallback(EditModeCallback editModecallback, ActionMode actionmode) {
        parent = editModecallback;
        mode = actionmode;
    }

    @Override
    public void onResult(Object result) {
        parent.fragment.openFolderPicker(1, result.toString());
        mode.finish();
    }

}
