/*
 * An ActionCallback whose onAction does nothing; the fragment it holds is not read.
 */
package com.velvovik.cloud.fragmentitem;

import com.velvovik.library.popup.ActionCallback;

class EmptyCallback implements ActionCallback {
    final FileListFragment fragment;

    EmptyCallback(FileListFragment fileListFragment) {
        fragment = fileListFragment;
    }

    @Override
    public void onAction() {
    }
}
