/*
 * Completion callback that finishes the note editor activity when onDone runs.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.callback.SimpleCallback;

class NoteFinishCallback implements SimpleCallback {
    final GKNoteEditorActivity activity;

    NoteFinishCallback(GKNoteEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        activity.finish();
    }
}
