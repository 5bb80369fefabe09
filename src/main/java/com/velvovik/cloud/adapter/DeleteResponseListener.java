/*
 * Handles the server's reply to a request about one file row of FileListAdapter2 and updates that
 * adapter's shared item list to match. A failed request shows an error, a success records the item
 * with SyncFileStore and refreshes the list, and a not-found reply removes the row.
 */
package com.velvovik.cloud.adapter;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.MessageUtil;

class DeleteResponseListener implements ApiCallback {
    final FileListAdapter2 owner;
    final FileInfo item;
    final int position;

    DeleteResponseListener(FileListAdapter2 owner, FileInfo item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onResult(int id, Object result, int code) {
        // A result code of 1 marks the request itself as failed, so the result object is never
        // read.
        if (code == 1) {
            MessageUtil.showRequestError();
        } else if (result != null) {
            FileInfo file = (FileInfo) result;
            if (file.getCode() == 200) {
                SyncFileStore.getInstance().saveSynced(this.item);
                owner.notifyDataSetChanged();
            } else if (file.getErrorCode() == 40402) {
                // The item no longer exists on the server: drop it, and the header too if nothing else is left
                owner.items.remove(this.item);
                if (owner.items.size() == 1 && ((FileInfo) owner.items.get(0)).isHeader()) {
                    owner.items.remove(0);
                }
                owner.notifyDataSetChanged();
            }
        }
    }
}
