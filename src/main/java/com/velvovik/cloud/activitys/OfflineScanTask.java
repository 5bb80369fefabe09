/*
 * Scans the file cache directory from AppConfig on a background thread through
 * activity.scanDirectory. On the main thread it then refreshes the activity, but only while the
 * activity is neither stopped nor finishing.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;

import com.velvovik.library.AppConfig;

import java.io.File;

class OfflineScanTask extends AsyncTask {
    final OfflineFileActivity activity;

    OfflineScanTask(OfflineFileActivity offlinefileactivity) {
        activity = offlinefileactivity;
    }

    protected Void loadOfflineFiles(Void... params)
    {
        String s = AppConfig.getFileCacheDir();
        activity.scanDirectory(new File(s));
        return null;
    }

    protected void onLoadFinished(Void result)
    {
        // A scan that completes after the activity has stopped or begun finishing skips
        // refreshView, so no UI is touched.
        if (!activity.stopped && !activity.isFinishing())
        {
            activity.refreshView();
            return;
        } else
        {
            return;
        }
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        // loadOfflineFiles is called with no arguments, so the task's params are ignored.
        return loadOfflineFiles();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        onLoadFinished((Void)result);
    }
}
