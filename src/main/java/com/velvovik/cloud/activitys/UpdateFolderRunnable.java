/*
 * Runnable that applies a loaded folder listing to FolderActivity's adapter, but only when the
 * listing matches the path and mount being shown. It then refreshes the emptyText message.
 */
package com.velvovik.cloud.activitys;

import android.view.View;

import com.velvovik.library.data.FileInfo;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

class UpdateFolderRunnable implements Runnable {

    final FolderActivity activity;
    final String path;
    final int mountId;
    final ArrayList items;

    UpdateFolderRunnable(FolderActivity activity, String path, int mountId, ArrayList items) {
        this.activity = activity;
        this.path = path;
        this.mountId = mountId;
        this.items = items;
    }

    @Override
    public void run() {
        // A result whose path or mountId no longer matches currentPath and mountId is dropped, so
        // a late result for another folder cannot replace the list.
        if (path.equals(activity.currentPath) && activity.mountId == mountId) {

            if (activity.canNavigateUp() && items.size() > 0) {
                items.add(0, FileInfo.createBackItem());
            }
            activity.folderAdapter.setItems(items);
            activity.folderAdapter.notifyDataSetChanged();
        }
        // This step runs even for dropped results. When pinnedListView is hidden, the
        // "selelct_file" action gets empty_folder and any other action gets no_more_folder.
        if (activity.pinnedListView != null && activity.pinnedListView.getVisibility() == View.GONE) {

            activity.emptyText.setText(activity.folderAction.equals("selelct_file") ? R.string.empty_folder : R.string.no_more_folder);
        }
    }
}
