/*
 * Completion callback that closes the note editor activity when onDone runs.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.callback.SimpleCallback;

class NoteExitCallback implements SimpleCallback {
    final GKNoteEditorActivity activity;

    NoteExitCallback(GKNoteEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        activity.finish();
    }
}
