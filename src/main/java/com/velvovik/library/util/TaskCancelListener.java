package com.velvovik.library.util;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Cancelling the progress dialog (Back) cancels its task as well (MessageUtil).
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final AsyncTask task;

    TaskCancelListener(AsyncTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (task != null) {
            task.cancel(true);
        }
    }
}
