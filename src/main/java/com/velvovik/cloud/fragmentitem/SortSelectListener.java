/*
 * Handles a choice from the sort popup. Only tag 0 is acted on, and other tags are ignored.
 */
package com.velvovik.cloud.fragmentitem;

import com.velvovik.library.popup.ActionPopupWindow;
import com.velvovik.library.popup.ItemClickCallback;

class SortSelectListener implements ItemClickCallback {

    final FileListFragment fragment;

    SortSelectListener(FileListFragment fileListFragment) {
        fragment = fileListFragment;
    }

    @Override
    public void onItemClick(ActionPopupWindow actionPopWindow, int position, int tag) {
        if (tag == 0) {
            fragment.adapter.setSortType(position);
            // Every position sets the adapter's sort type. Position 0 also reloads the current
            // folder from its path and mount.
            if (position == 0) {
                fragment.loadFolder(fragment.currentPath, fragment.mountId);
            }
        }
    }
}
