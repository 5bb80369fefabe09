/*
 * Puts a locally loaded file list into the fragment. It builds the list through showFileList the
 * first time, and afterwards swaps the adapter's items. It then marks needReload and either
 * highlights keyword matches or settles the scroll position.
 */
package com.velvovik.cloud.fragmentitem;

import android.text.TextUtils;

import com.velvovik.library.data.FileInfo;
import com.velvovik.library.util.DebugLog;

import java.util.ArrayList;

class LocalListUpdater implements Runnable {
    private final FileListFragment fragment;
    private final ArrayList<FileInfo> items;

    LocalListUpdater(FileListFragment fragment, ArrayList<FileInfo> items) {
        this.fragment = fragment;
        this.items = items;
    }

    public void run() {
        DebugLog.logDefault("local list count:" + items.size());

        // Outside the root, a parent-folder entry goes in at index 0, but only for a non-empty
        // list, so an empty subfolder gets no parent entry.
        if (!fragment.isRootPath() && items.size() > 0) {
            items.add(0, FileInfo.createParentItem());
        }

        if (fragment.adapter == null) {
            fragment.showFileList(items);
        } else {
            fragment.adapter.setItems(items);
            fragment.adapter.notifyDataSetChanged();
        }

        fragment.needReload = true;

        // With a search keyword, matching items are highlighted and the scroll position is neither
        // reset nor is hasMoreFlag cleared.
        if (!TextUtils.isEmpty(fragment.getKeyword())) {
            fragment.highlightItem(items);
        } else {
            // hasMoreFlag is a one-shot flag. When set, it is cleared and the scroll position kept;
            // otherwise the list goes back to the top.
            if (!fragment.hasMoreFlag) {
                fragment.listView.setSelection(0);
            } else {
                fragment.hasMoreFlag = false;
            }
        }
    }
}
