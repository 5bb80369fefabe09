/*
 * Receives a folder load's outcome on the loading thread: a cached list first, then the server
 * list, an error text or a no-network notice.
 */
package com.velvovik.cloud.transfer;

import com.velvovik.library.data.FileInfo;

import java.util.ArrayList;

public interface FileListCallback {

    public void onListLoaded(ArrayList<FileInfo> result, String path, int hash);

    public void onListRefreshed(ArrayList<FileInfo> result);

    public void onLoadError(String error);

    public void onNetworkUnavailable();

    public void onLoadFinished();
}
