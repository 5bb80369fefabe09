package com.velvovik.library.net;

/**
 * Told the progress of a DownloadTask, in percent.
 */
public interface DownloadCallback {
    void onProgress(int percent);
}
