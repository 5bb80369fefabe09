package com.velvovik.cloud.fragmentitem;

import android.support.v7.view.ActionMode;

import java.util.ArrayList;

import com.velvovik.library.callback.ResultCallback;
import com.velvovik.library.data.FileInfo;

/**
 * Casts the result to a list of FileInfo. Unlike copy and move, it passes the mode on to
 * showDeleteConfirm instead of calling finish() itself.
 */
class DeleteCallback implements ResultCallback {

    final EditModeCallback parent;
    final ActionMode mode;

    DeleteCallback(EditModeCallback editModecallback, ActionMode editmode) {
        parent = editModecallback;
        mode = editmode;
    }

    @Override
    public void onResult(Object result) {
        parent.fragment.showDeleteConfirm((ArrayList<FileInfo>) result, mode);
    }
}
