/*
 * Ends a load that failed for lack of network and shows the message in the list's empty view.
 */
package com.velvovik.cloud.fragmentitem;

import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class NetworkFailureRunnable implements Runnable {

    final FileListFragment fragment;

    NetworkFailureRunnable(FileListFragment fileListFragment) {
        this.fragment = fileListFragment;
    }

    @Override
    public void run() {
        // The toast appears only if a pull-to-refresh spinner is running. The empty-view text is
        // updated in both cases.
        if (fragment.refreshLayout != null && fragment.refreshLayout.isRefreshing()) {
            MessageUtil.showToast(R.string.tip_net_is_not_available);
        }
        fragment.stopRefreshing();
        fragment.emptyText.setText(fragment.getString(R.string.tip_net_is_not_available));
    }
}
