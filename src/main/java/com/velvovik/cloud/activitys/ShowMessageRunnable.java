/*
 * Runnable that shows the given message through MessageUtil and also writes it into
 * FolderActivity's emptyText view.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.util.MessageUtil;

class ShowMessageRunnable implements Runnable {

    final FolderActivity activity;
    final String message;

    ShowMessageRunnable(FolderActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        MessageUtil.showMessage(message);
        activity.emptyText.setText(message);
    }
}
