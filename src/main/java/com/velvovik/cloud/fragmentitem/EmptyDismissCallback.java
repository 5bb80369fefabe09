/*
 * A popup ActionCallback used on dismissal whose onAction does nothing, leaving the fragment's
 * state as it was.
 */
package com.velvovik.cloud.fragmentitem;

import com.velvovik.library.popup.ActionCallback;

class EmptyDismissCallback implements ActionCallback {
    private final FileListFragment fragment;

    EmptyDismissCallback(FileListFragment fragment) {
        this.fragment = fragment;
    }

    public void onAction() {
    }
}
