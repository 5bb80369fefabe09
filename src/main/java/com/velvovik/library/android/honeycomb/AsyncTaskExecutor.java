package com.velvovik.library.android.honeycomb;

import android.os.AsyncTask;

/**
 * Starts an AsyncTask in the way the platform version allows.
 */
public interface AsyncTaskExecutor {
    <T> void executeTask(AsyncTask<T, ?, ?> task, T... args);
}
