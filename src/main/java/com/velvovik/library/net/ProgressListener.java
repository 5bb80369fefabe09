package com.velvovik.library.net;

/**
 * Download progress in percent; can be handed to TransferDao.addDownloadTask as its callback.
 */
public interface ProgressListener extends DownloadCallback {
    @Override
    void onProgress(int percent);
}
