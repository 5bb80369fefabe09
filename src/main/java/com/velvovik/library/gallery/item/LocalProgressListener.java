/*
 * Forwards Integer progress to its ImageLoadTask when a cached file failed to decode and is
 * downloaded again.
 */
package com.velvovik.library.gallery.item;

import com.velvovik.library.callback.ResultCallback;

class LocalProgressListener implements ResultCallback {
    final ImageLoadTask loadTask;

    LocalProgressListener(ImageLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onResult(Object object) {
        loadTask.reportProgress((int)object);
    }
}
