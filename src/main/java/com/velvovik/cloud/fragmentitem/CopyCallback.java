package com.velvovik.cloud.fragmentitem;

import com.velvovik.library.callback.ResultCallback;

/**
 * Gets the selected paths from the copy branch and starts file operation 2 with their string form,
 * then calls c() on the mode.
 */
class CopyCallback implements ResultCallback {

    final EditModeCallback parent;
    final android.support.v7.d.a_2 mode;

    CopyCallback(EditModeCallback editModecallback, android.support.v7.d.a_2 editmode) {
        parent = editModecallback;
        mode = editmode;
    }

    @Override
    public void onResult(Object result) {
        parent.fragment.doFileOperation(2, result.toString());
        mode.c();
    }
}
