/*
 * Callback that shows the given menu item when the editor activity is in edit mode and hides it
 * otherwise, each time onDone runs.
 */
package com.velvovik.cloud.activitys;

import android.view.MenuItem;

import com.velvovik.library.callback.SimpleCallback;

class NoteMenuVisibilityUpdater implements SimpleCallback {
    final GKNoteEditorActivity activity;
    final MenuItem menuItem;

    NoteMenuVisibilityUpdater(GKNoteEditorActivity activity, MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
    }

    @Override
    public void onDone() {
        menuItem.setVisible(activity.editMode);
    }
}
