/*
 * Loads a folder listing on a background thread in two stages. It first reports the locally stored
 * listing through onListRefreshed and cancels the loader's pending timeout message. If the network
 * is available, it then fetches the list from the server, stores it with refreshFolder and reports
 * the re-read local listing through onListLoaded. A null reply or a code other than 200 becomes
 * onLoadError, and no network gives onNetworkUnavailable.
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

class FileListLoadThread extends Thread {

    final int listType;
    final String path;
    final int mountId;
    final Context context;
    final FileListLoader loader;
    final FileListCallback callback;

    FileListLoadThread(FileListLoader loader, FileListCallback callback, int listType, String path, int mountId, Context context) {
        this.loader = loader;
        this.callback = callback;
        this.path = path;
        this.mountId = mountId;
        this.context = context;
        this.listType = listType;
    }

    @Override
    public void run() {
        // listType 1 reads the listing with queryChildren and any other value uses getFiles; the
        // same choice is repeated after the server refresh, so both callbacks get lists built by
        // the same query.
        callback.onListRefreshed(listType == 1 ? SyncFileStore.getInstance()
                .queryChildren(path, mountId) : SyncFileStore.getInstance().getFiles(path,
                mountId, true));
        loader.removeTimeout();
        if (DensityUtil.isNetworkAvailable()) {

            FileListData data = CloudClient.getInstance().getFileList(context, mountId, path);
            if (data != null) {
                if (data.getCode() == 200) {
                    ArrayList<FileInfo> result = data.getFileList();

                    SyncFileStore.getInstance().refreshFolder(result, mountId, data.getParentPath());
                    // Reports the store's view after refreshFolder rather than the raw server
                    // list, so the result follows the listType query and the store's own state.
                    callback.onListLoaded((listType == 1 ?
                                    SyncFileStore.getInstance().queryChildren(path, mountId) :
                                    SyncFileStore.getInstance().getFiles(path, mountId, true)),
                            data.getParentPath(), data.getMountId());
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
