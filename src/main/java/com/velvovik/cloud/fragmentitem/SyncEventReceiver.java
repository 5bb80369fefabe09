/*
 * Receives network and transfer broadcasts for FileListFragment. A reconnect is rebroadcast only
 * when the network is really available. Download events go to FileOpenDialog. A finished upload
 * refreshes the list if the uploaded file's folder is the one being shown.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Intent;
import android.database.Cursor;

import com.velvovik.cloud.transfer.FileOpenDialog;
import com.velvovik.library.net.TransferDao;
import com.velvovik.library.receiver.NetReceiver;
import com.velvovik.library.util.DensityUtil;

class SyncEventReceiver extends NetReceiver {

    final FileListFragment fragment;

    SyncEventReceiver(FileListFragment fileListFragment) {
        fragment = fileListFragment;
    }

    @Override
    public void onConnect(Intent intent) {
        // Rebroadcasts com.velvovik.cloud.action_net only when the network is actually available.
        if (DensityUtil.isNetworkAvailable()) {
            Intent newIntent = new Intent("com.velvovik.cloud.action_net");
            fragment.getActivity().sendBroadcast(newIntent);
        }
    }

    @Override
    public void onDownload(Intent intent) {
        // The base handling runs first, then FileOpenDialog handles the status change.
        super.onDownload(intent);
        FileOpenDialog.getInstance().handleStatusChange(intent, fragment.getActivity());
    }

    @Override
    public void onUploadComplete(Intent intent) {
        super.onUploadComplete(intent);
        // A missing id extra becomes -1.
        Cursor cursor = TransferDao.queryItemCursor(intent.getLongExtra("extra.id", -1L));
        if (cursor.moveToFirst()) {
            // The folder is taken from the parent of the path stored in column 12, with "/"
            // appended. A parent of "a/b" gives "a/b/". An empty parent gives "/", which becomes
            // "" for the root.
            String filePath = DensityUtil.getParentPath(cursor.getString(12)) + "/";
            fragment.refreshIfCurrent(filePath.length() == 1 ? "" : filePath);
        }
        // Closed whether or not a row was found.
        cursor.close();
    }
}
