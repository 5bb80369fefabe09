package com.velvovik.cloud.fragmentitem;

import com.velvovik.library.callback.ResultCallback;

/**
 * Gets the selected paths from the move branch and starts file operation 1 with their string form,
 * then calls c() on the mode.
 */
class MoveCallback implements ResultCallback {

    final EditModeCallback parent;
    final android.support.v7.d.a_2 mode;

    MoveCallback(EditModeCallback editModecallback, android.support.v7.d.a_2 actionmode) {
        parent = editModecallback;
        mode = actionmode;
    }

    @Override
    public void onResult(Object result) {
        parent.fragment.doFileOperation(1, result.toString());
        mode.c();
    }

}
