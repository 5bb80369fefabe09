/*
 * Handles the server's FileInfoResult for a chat file and then posts the file through
 * CloudClient.postObject, keeping the task in fileRequestTask. A third argument of 1, a null reply
 * or a non-200 code each close the progress dialog and show a toast instead. When getDir() is 1 or
 * isLocal is set, the post passes 2 and no file record; otherwise a FileInfo for the returned path
 * is found or built and the post passes 0 with it.
 */
package com.velvovik.cloud.activitys;

import android.text.TextUtils;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.data.FileInfoResult;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.ChatMetaData;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class MessageSendCallback implements ApiCallback {
    final MessageActivity activity;
    final ChatMetaData metaData;
    final boolean isLocal;

    MessageSendCallback(final MessageActivity activity, final ChatMetaData metaData, final boolean isLocal) {
        this.activity = activity;
        this.metaData = metaData;
        this.isLocal = isLocal;
    }

    @Override
    public void onResult(final int n, final Object o, final int n2) {
        // A third argument of 1 is treated as no network: the dialog closes and the reply object
        // is never read.
        if (n2 == 1) {
            MessageUtil.dismissDialog(this.activity);
            MessageUtil.showToast(R.string.tip_net_is_not_available);
            return;
        }

        // A null reply goes to the final else branch, which reports that the server could not be
        // reached.
        if (o != null) {
            final FileInfoResult fileInfoResult = (FileInfoResult) o;
            // Only code 200 continues; any other code shows the server's own error message.
            if (fileInfoResult.getCode() == 200) {
                // No file record is looked up in this case, and postObject receives 2 and null as
                // its last two arguments.
                if (this.metaData.getDir() == 1 || this.isLocal) {
                    this.activity.fileRequestTask = CloudClient.getInstance().postObject(this.activity, activity,
                            this.metaData.getMount_id(),
                            fileInfoResult.getFullPath(), this.metaData.getDir(),
                            2, null);
                    // Returning here keeps the lookup below from running for this case.
                    return;
                }

                // Looks the file up locally by path, then by hash, and builds it from the metadata otherwise.
                FileInfo queryFile = SyncFileStore.getInstance().findFileByPath(fileInfoResult.getFullPath(), this.metaData.getMount_id());
                // A match by path wins over a match by hash, and the hash lookup runs only when
                // the metadata hash is non-empty.
                if (queryFile == null) {
                    if (!TextUtils.isEmpty(this.metaData.getHash())) {
                        queryFile = SyncFileStore.getInstance().queryFile(this.metaData.getMount_id(), this.metaData.getHash());
                    }
                    if (queryFile == null) {
                        queryFile = new FileInfo();
                        queryFile.setDir(this.metaData.getDir());
                        queryFile.setMountId(this.metaData.getMount_id());
                        queryFile.setFullpath(fileInfoResult.getFullPath());
                        queryFile.setFilesize(this.metaData.getFilesize());
                        // Any slash left in the name returned by getFileName is removed; for
                        // example "notes/" becomes "notes".
                        queryFile.setFilename(DensityUtil.getFileName(fileInfoResult.getFullPath())
                                .replace("/", ""));
                        queryFile.setFilehash(this.metaData.getFilehash());
                        queryFile.setHash(this.metaData.getHash());
                    }
                }

                // Whichever record was found or built is sent, with 0 in place of the 2 used
                // above.
                this.activity.fileRequestTask = CloudClient.getInstance().postObject(this.activity,
                        activity, this.metaData.getMount_id(),
                        fileInfoResult.getFullPath(),
                        this.metaData.getDir(), 0,
                        queryFile);
            } else {
                // The dialog is dismissed before each failure toast, so no progress indicator
                // stays on screen after an error.
                MessageUtil.dismissDialog(this.activity);
                MessageUtil.showToast(fileInfoResult.getErrorMsg());
            }
        } else {
            MessageUtil.dismissDialog(this.activity);
            MessageUtil.showToast(R.string.tip_connect_server_failed);
        }
    }
}
