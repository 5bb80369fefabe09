/*
 * When a delete confirmation is accepted, joins the full paths of the chosen files into one string
 * and asks CloudClient to delete them on the server for the fragment's mount. The returned task is
 * kept in fragment.actionTask and, when not null, drives a progress dialog. The reply goes to
 * DeleteResultCallback, which carries this listener and the still-open dialog on to the next step.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Dialog;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;
import java.util.Iterator;

class DeleteConfirmListener implements ButtonCallback {
    final FileListFragment fragment;
    final ArrayList<FileInfo> selectedFiles;

    DeleteConfirmListener(FileListFragment fragment, ArrayList<FileInfo> selectedFiles) {
        this.fragment = fragment;
        this.selectedFiles = selectedFiles;
    }

    public void onClick(Dialog dialog) {
        // paths are sent joined by '|'
        String fileNames = "";
        Iterator<FileInfo> it = selectedFiles.iterator();
        while (it.hasNext()) {
            FileInfo tempInfo = it.next();
            fileNames += tempInfo.getFullpath() + "|";
        }
        // For paths a/x and b/y the loop builds "a/x|b/y|", and the substring drops the final '|'
        // to send "a/x|b/y".
        fragment.actionTask = CloudClient.getInstance().deleteFile(
                fragment.mountId,
                fileNames.substring(0, fileNames.length() - 1),
                new DeleteResultCallback(this, dialog));
        if (fragment.actionTask != null)
            MessageUtil.showProgressDialog(fragment.getActivity(), fragment.getString(R.string.tip_is_deleting), fragment.actionTask);
    }
}
