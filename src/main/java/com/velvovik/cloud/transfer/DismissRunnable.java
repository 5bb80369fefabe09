/*
 * Closes the owning callback's dialog, and is handed to runOnUiThread so the dismiss happens on
 * the UI thread.
 */
package com.velvovik.cloud.transfer;

class DismissRunnable implements Runnable {
    final ProgressUiCallback owner;

    DismissRunnable(ProgressUiCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.dialog.dismiss();
    }
}
