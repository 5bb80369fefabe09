/*
 * Handles the confirm button of the cancel-upload dialog. It ends pending application work,
 * cancels the running upload task, starts a CancelUploadTask to delete the queued files and shows
 * a progress dialog until that task finishes.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;

import com.velvovik.cloud.GKApplication;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class CancelUploadDialogListener implements ButtonCallback {
    final FileUploadActivity activity;

    CancelUploadDialogListener(FileUploadActivity a) {
        activity = a;
    }

    @Override
    public void onClick(Dialog dialog) {
        if (GKApplication.getInstance().hasPendingWork())
            GKApplication.getInstance().finishPendingWork();
        // With no upload task, nothing is cancelled and no dialog appears; only pending work is
        // ended.
        if (activity.uploadTask != null) {
            activity.uploadTask.cancel(true);
            activity.cancelTask = new CancelUploadTask(this).execute(new Void[0]);
            MessageUtil.showProgressDialog(activity, activity.getString(R.string.tip_is_canceling), false);
        }
    }
}
