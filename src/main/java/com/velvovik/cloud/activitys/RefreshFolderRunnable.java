/*
 * Runnable that puts a freshly loaded item list into FolderActivity's list. It adds a back item
 * first when the activity can navigate up, and scrolls to and marks a pending selected path.
 */
package com.velvovik.cloud.activitys;

import android.text.TextUtils;

import com.velvovik.library.data.FileInfo;

import java.util.ArrayList;

class RefreshFolderRunnable implements Runnable {

    final FolderActivity activity;
    final ArrayList items;

    RefreshFolderRunnable(FolderActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void run() {
        // The back item is inserted only into non-empty lists, and it changes the passed list in
        // place.
        if (activity.canNavigateUp() && items.size() > 0) {
            items.add(0, FileInfo.createBackItem());
        }

        // On the first load there is no adapter yet, so showFileList builds the list and the
        // selection step below is skipped.
        if (activity.folderAdapter == null) {
            activity.showFileList(items);
        } else {
            activity.folderAdapter.setItems(items);
            activity.folderAdapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(activity.getSelectedPath())) {
                for (int i = 0; i < items.size(); i++) {
                    FileInfo fileInfo = (FileInfo) items.get(i);
                    if (fileInfo.getPath().equals(activity.getSelectedPath())) {
                        // Clearing the selected path after the first match means later refreshes
                        // do not scroll to it again.
                        activity.setSelectedPath("");
                        activity.listView.setSelection(i);
                        activity.folderAdapter.setSelectedPath(fileInfo.getPath());
                        break;
                    }
                }
            }
        }
    }
}
