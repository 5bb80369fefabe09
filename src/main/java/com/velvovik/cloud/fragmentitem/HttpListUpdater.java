/*
 * Runnable that applies a fetched file list to FileListFragment only if the fragment still shows
 * the same path and mount, so stale results are dropped. Outside the root, a non-empty list gets
 * FileInfo.empty() placed first. The adapter is refreshed, and items are highlighted when a
 * keyword is set.
 */
package com.velvovik.cloud.fragmentitem;

import android.text.TextUtils;

import com.velvovik.library.data.FileInfo;
import com.velvovik.library.util.DebugLog;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

class HttpListUpdater implements Runnable {

    final FileListFragment owner;
    final String path;
    final int entId;
    final ArrayList list;

    HttpListUpdater(FileListFragment owner, String path, int entId, ArrayList list) {
        this.owner = owner;
        this.path = path;
        this.entId = entId;
        this.list = list;
    }

    @Override
    public void run() {
        // The entId field is compared with the fragment's mountId.
        if (path.equals(owner.currentPath) && owner.mountId == entId) {
            DebugLog.logDefault("http list count:" + list.size());
            if (!owner.isRootPath() && list.size() > 0) {
                list.add(0, FileInfo.empty());
            }

            owner.adapter.setItems(list);
            owner.adapter.notifyDataSetChanged();
            owner.emptyText.setText(R.string.empty_folder);
            if (!TextUtils.isEmpty(owner.getKeyword())) {
                owner.highlightItem(list);
            }
        }
        // Called even for dropped results, so refreshing always ends.
        owner.stopRefreshing();
    }
}
