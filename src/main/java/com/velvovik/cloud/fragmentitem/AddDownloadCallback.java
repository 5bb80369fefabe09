/*
 * Handles the server reply to a request made from CreateFolderListener, using requestCode 11 to
 * recognise it. On success it closes the dialog and records a new entry of type 1 through
 * SyncFileStore.saveUploading, built from the path, mount id and name given to the constructor. It
 * then points the owning list at the result's local path and refreshes it. On any failure the
 * dialog stays open and the reason is shown in the listener's tipText.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Dialog;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.FileOperationResult;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

class AddDownloadCallback implements ApiCallback {

    final CreateFolderListener owner;
    final Dialog dialog;
    final String path;
    final int parentId;
    final String localPath;


    AddDownloadCallback(CreateFolderListener createfolderlistener, Dialog dialog, String path, int parentId, String localPath) {
        this.owner = createfolderlistener;
        this.dialog = dialog;
        this.path = path;
        this.parentId = parentId;
        this.localPath = localPath;

    }

    @Override
    public void onResult(int requestCode, Object response, int error) {
        // Re-enabled first, so the button works again on every outcome, including network failure.
        owner.owner.newFolderButton.setEnabled(true);
        // Error 1 means no network. Any other error value falls through to the request code check,
        // and a reply with a different requestCode changes only the button.
        if (error == 1) {
            owner.tipText.setText(R.string.tip_net_is_not_available);
        } else if (requestCode == 11) {
            if (response != null) {
                FileOperationResult result = (FileOperationResult) response;
                // Only code 200 counts as success. Other codes show the server's message and leave
                // the dialog up so the user can retry.
                if (result.getCode() == 200) {
                    dialog.dismiss();
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFullPath(path);
                    fileInfo.setParentPath(DensityUtil.getParentPath(path));
                    fileInfo.setType(1);
                    fileInfo.setMountId(parentId);
                    fileInfo.setFileName(localPath);
                    fileInfo.setHash(result.getHash());
                    SyncFileStore.getInstance().saveUploading(fileInfo,false);
                    // The keyword is set before refresh() so the reloaded list can locate the new
                    // entry.
                    owner.owner.setKeyword(result.getLocalPath());
                    owner.owner.refresh();
                } else {
                    owner.tipText.setText(result.getErrorMsg());
                }
            } else {
                owner.tipText.setText(R.string.tip_connect_server_failed);
            }
        }

    }
}
