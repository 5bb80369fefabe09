/*
 * Stops refreshing and shows the given text both in the list's empty view and as a toast.
 */
package com.velvovik.cloud.fragmentitem;

import com.velvovik.library.util.MessageUtil;

class SetTitleRunnable implements Runnable {

    final FileListFragment fragment;
    final String title;

    SetTitleRunnable(FileListFragment fileListFragment, String title) {
        this.fragment = fileListFragment;
        this.title = title;
    }

    @Override
    public void run() {
        fragment.stopRefreshing();
        fragment.emptyText.setText(title);
        MessageUtil.showToast(title);
    }
}
