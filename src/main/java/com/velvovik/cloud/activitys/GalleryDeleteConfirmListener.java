/*
 * On confirming the delete dialog, starts a file-info request for the photo's mount and full path,
 * passing the gallery activity twice to the client, and stores the returned task on the activity.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class GalleryDeleteConfirmListener implements ButtonCallback {
    final FileInfo photo;
    final GalleryUrlActivity activity;

    GalleryDeleteConfirmListener(GalleryUrlActivity activity, FileInfo photo) {
        this.activity = activity;
        this.photo = photo;
    }

    @Override
    public void onClick(Dialog dialog) {
        activity.loadTask = CloudClient.getInstance()
                .fetchFileInfo(photo.getMountId(), photo.getFullPath(), activity, activity);
        // The progress dialog is bound to the task only when a request actually started; a null
        // task shows nothing.
        if (activity.loadTask != null)
            MessageUtil.showProgressDialog(activity, activity.getString(R.string.tip_is_deleting), activity.loadTask);
    }
}
