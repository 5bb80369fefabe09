/*
 * A popup ActionCallback whose onAction has no effect, so choosing that action changes nothing in
 * the fragment.
 */
package com.velvovik.cloud.fragmentitem;

import com.velvovik.library.popup.ActionCallback;

class EmptyActionCallback implements ActionCallback {
    private final FileListFragment fragment;

    EmptyActionCallback(FileListFragment fragment) {
        this.fragment = fragment;
    }

    public void onAction() {
    }
}
