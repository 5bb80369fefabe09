package com.velvovik.library;

/**
 * Progress and result of a file download such as the update package. errCode 1 means no
 * network.
 */
public interface DownloadListener {
    void onProgress(int percent);

    void onDownloadFinished(boolean success, int errCode);
}
