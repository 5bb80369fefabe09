/*
 * Forwards downloadBitmap progress values, -1 or a percent, to RemoteImageTask so they reach
 * onProgressUpdate on the UI thread.
 */
package com.velvovik.library.gallery.item;

import com.velvovik.library.callback.ResultCallback;

class RemoteProgressListener implements ResultCallback {
    final RemoteImageTask task;

    RemoteProgressListener(RemoteImageTask task) {
        this.task = task;
    }

    @Override
    public void onResult(Object object) {
        task.reportProgress((int)object);
    }
}
