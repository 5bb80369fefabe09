/*
 * Dialog button callback that, on click, finishes the MDNotePreviewActivity it was built with,
 * closing that screen.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;

import com.velvovik.library.dialog.ButtonCallback;

class FinishDialogCallback implements ButtonCallback {
    final MDNotePreviewActivity activity;

    FinishDialogCallback(final MDNotePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final Dialog dialog) {
        this.activity.finish();
    }
}
