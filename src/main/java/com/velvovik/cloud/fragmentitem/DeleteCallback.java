package com.velvovik.cloud.fragmentitem;

import java.util.ArrayList;

import com.velvovik.library.callback.ResultCallback;
import com.velvovik.library.data.FileInfo;

/**
 * Casts the result to a list of FileInfo. Unlike copy and move, it passes the mode on to
 * confirmDeleteFile instead of calling c() itself.
 */
class DeleteCallback implements ResultCallback {

    final EditModeCallback parent;
    final android.support.v7.d.a_2 mode;

    DeleteCallback(EditModeCallback editModecallback, android.support.v7.d.a_2 editmode) {
        parent = editModecallback;
        mode = editmode;
    }

    @Override
    public void onResult(Object result) {
        parent.fragment.confirmDeleteFile((ArrayList<FileInfo>) result, mode);
    }
}
