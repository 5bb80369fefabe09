/*
 * Handles a folder-screen dialog click. It ends pending application work, cancels the running
 * upload task, starts a FolderCancelTask to delete the listed files and shows a progress dialog
 * until that task finishes.
 */
package com.velvovik.cloud.activitys;

import android.content.DialogInterface;

import com.velvovik.cloud.GKApplication;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class FolderCancelListener implements DialogInterface.OnClickListener {
    final FolderActivity activity;

    FolderCancelListener(FolderActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (GKApplication.getInstance().hasPendingWork())
            GKApplication.getInstance().finishPendingWork();
        // With no upload task, only the pending work is ended and no dialog appears.
        if (activity.uploadTask != null) {
            activity.uploadTask.cancel(true);
            activity.pendingTask = new FolderCancelTask(this).execute(new Void[0]);
            MessageUtil.showProgressDialog(activity, activity.getString(R.string.tip_is_canceling), false);
        }
    }
}
