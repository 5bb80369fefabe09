/*
 * Dialog button callback that closes the note editor activity without saving or uploading
 * anything.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;

import com.velvovik.library.dialog.ButtonCallback;

class NoteDiscardDialogListener implements ButtonCallback {
    final GKNoteEditorActivity activity;

    NoteDiscardDialogListener(GKNoteEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(Dialog dialog) {
        activity.finish();
    }
}
