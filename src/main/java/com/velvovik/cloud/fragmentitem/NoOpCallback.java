/*
 * Action callback whose onAction does nothing; the fragment reference it holds is never used.
 */
package com.velvovik.cloud.fragmentitem;

import com.velvovik.library.popup.ActionCallback;

class NoOpCallback implements ActionCallback {

    final FileListFragment owner;

    NoOpCallback(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAction() {

    }
}
