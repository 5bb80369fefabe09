/*
 * Forwards the Integer progress values from downloadBitmapWithError, -1 before connecting and then
 * percents, to its ImageLoadTask.
 */
package com.velvovik.library.gallery.item;

import com.velvovik.library.callback.ResultCallback;

class DownloadProgressListener implements ResultCallback {
    final ImageLoadTask loadTask;

    DownloadProgressListener(ImageLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onResult(Object object) {
        loadTask.reportProgress((int)object);
    }
}
