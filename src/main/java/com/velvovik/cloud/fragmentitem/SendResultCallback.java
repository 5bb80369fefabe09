/*
 * Handles the server reply about a file sent from chat, then follows it with a postObject request
 * through CloudClient. Status 1, a null result or a code other than 200 close the progress dialog
 * and show a toast. Otherwise type picks the follow-up: types 0 and 1 resolve a local FileInfo for
 * the returned path, and type 2 posts without one. On the code 200 path this callback does not
 * dismiss the dialog.
 */
package com.velvovik.cloud.fragmentitem;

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

class SendResultCallback implements ApiCallback {
    private final ChatFragment fragment;
    private final int type;
    private final ChatMetaData metadata;

    SendResultCallback(ChatFragment fragment, int type, ChatMetaData metadata) {
        this.fragment = fragment;
        this.type = type;
        this.metadata = metadata;
    }

    public void onResult(int requestCode, Object result, int statusCode) {
        if (statusCode == 1) {
            MessageUtil.dismissDialog(fragment.getActivity());
            MessageUtil.showToast(R.string.tip_net_is_not_available);
        } else if (result != null) {
            // The result is cast to FileInfoResult to read its code, path and error message.
            FileInfoResult fileinfo = (FileInfoResult) result;
            if (fileinfo.getCode() == 200) {
                // A type other than 0, 1 or 2 sends no request here and leaves the progress dialog
                // open.
                switch (type) {
                    case 1:
                    case 0:
                        // The lookup uses the path from the server reply but the mount id from the
                        // original metadata. It falls back to a hash lookup only when a hash
                        // exists, and then to a FileInfo rebuilt from the metadata with the server
                        // path.
                        FileInfo tempInfo = SyncFileStore.getInstance().findFileByPath(fileinfo.getFullPath(), metadata.getMount_id());
                        if (tempInfo == null) {
                            if (!TextUtils.isEmpty(metadata.getHash())) {
                                tempInfo = SyncFileStore.getInstance().queryFile(metadata.getMount_id(), metadata.getHash());
                            }
                            if (tempInfo == null) {
                                tempInfo = new FileInfo();
                                tempInfo.setDir(metadata.getDir());
                                tempInfo.setMountId(metadata.getMount_id());
                                tempInfo.setFullpath(fileinfo.getFullPath());
                                tempInfo.setFilesize(metadata.getFilesize());
                                // The filename is taken from the server path with every '/'
                                // removed, not from the metadata path.
                                tempInfo.setFilename(DensityUtil.getFileName(fileinfo.getFullPath()).replace("/", ""));
                                tempInfo.setFilehash(metadata.getFilehash());
                                tempInfo.setHash(metadata.getHash());
                            }
                        }
                        // The new request task replaces whatever was stored in fragment.loadTask,
                        // and the fragment is passed along with the resolved file.
                        fragment.loadTask = CloudClient.getInstance().postObject(
                                fragment.getActivity(),
                                fragment,
                                metadata.getMount_id(),
                                fileinfo.getFullPath(),
                                metadata.getDir(),
                                type,
                                tempInfo);
                        break;
                    // Type 2 posts with a null FileInfo, so no local lookup is done for it.
                    case 2:
                        fragment.loadTask = CloudClient.getInstance().postObject(
                                fragment.getActivity(),
                                fragment,
                                metadata.getMount_id(),
                                fileinfo.getFullPath(),
                                metadata.getDir(),
                                type,
                                null);
                        break;
                }
            } else {
                MessageUtil.dismissDialog(fragment.getActivity());
                MessageUtil.showToast(fileinfo.getErrorMsg());
            }
        } else {
            MessageUtil.dismissDialog(fragment.getActivity());
            MessageUtil.showToast(R.string.tip_connect_server_failed);
        }
    }
}
