/*
 * Loads a folder for a FileListFragment on a background thread. It reports the locally stored
 * files through onListRefreshed and clears the loader's timeout. With network, it then fetches the
 * server list, saves it with refreshFolder and reports it. A null reply or a code other than 200
 * gives onLoadError, and no network gives onNetworkUnavailable.
 */
package com.velvovik.cloud.transfer;

import android.content.Context;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.FileListData;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

class RemoteFileListThread extends Thread {

    final FileListCallback callback;
    final String path;
    final int mountId;
    final Context context;
    final FileListLoader loader;

    RemoteFileListThread(FileListLoader loader, FileListCallback callback, String path, int mountId, Context context) {
        this.loader = loader;
        this.callback = callback;
        this.path = path;
        this.mountId = mountId;
        this.context = context;
    }

    @Override
    public void run() {
        callback.onListRefreshed(SyncFileStore.getInstance().getFiles(path, mountId, true));
        loader.removeTimeout();
        if (DensityUtil.isNetworkAvailable()) {
            FileListData data = CloudClient.getInstance().getFileList(context, mountId, path);
            if (data != null) {
                if (data.getCode() == 200) {
                    ArrayList<FileInfo> result = data.getFileList();
                    SyncFileStore.getInstance().refreshFolder(result, mountId, data.getParentPath());
                    // Unlike FileListLoadThread, this passes the server's list itself, not a
                    // re-read from the store, with the parent path and mount id the server
                    // returned.
                    callback.onListLoaded(result, data.getParentPath(), data.getMountId());
                } else {
                    callback.onLoadError(data.getErrorMsg());
                }
            } else {
                callback.onLoadError(context.getString(R.string.tip_connect_server_failed));
            }
        } else {
            callback.onNetworkUnavailable();
        }
    }
}
