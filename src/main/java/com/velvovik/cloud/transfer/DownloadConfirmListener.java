/*
 * Handles the progress dialog's negative button. It closes the dialog, which also runs the
 * DialogDismissListener cleanup, and then asks TransferDao to remove the transfer row for the
 * file's URI.
 */
package com.velvovik.cloud.transfer;

import android.app.Activity;
import android.app.Dialog;

import com.velvovik.library.data.FileInfo;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.net.TransferDao;

class DownloadConfirmListener implements ButtonCallback {
    final FileOpenDialog owner;
    final Activity activity;
    final FileInfo fileItem;

    DownloadConfirmListener(FileOpenDialog owner, Activity activity, FileInfo fileItem) {
        this.owner = owner;
        this.activity = activity;
        this.fileItem = fileItem;
    }

    @Override
    public void onClick(Dialog dialog) {
        dialog.dismiss();

        TransferDao.removeUploadByUri(activity, fileItem.getUri(), 0);
    }
}
