/*
 * Runnable that replaces the text of FolderActivity's emptyText with the network-not-available
 * string resource and changes nothing else.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.yunku.cywp.R;

class ShowNetErrorRunnable implements Runnable {
    final FolderActivity activity;

    ShowNetErrorRunnable(FolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.emptyText.setText(activity.getString(R.string.tip_net_is_not_available));
    }
}
