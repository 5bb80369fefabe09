/*
 * After a sync reply, shows the owning callback's menu item only while the activity is in edit
 * mode.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.callback.SimpleCallback;

class NoteMenuRefreshCallback implements SimpleCallback {
    final NoteSyncCallback owner;

    NoteMenuRefreshCallback(NoteSyncCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDone() {
        owner.menuItem.setVisible(owner.activity.editMode);
    }
}
