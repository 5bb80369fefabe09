package com.velvovik.cloud.api;

import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;

/**
 * Asks the server for the entry of a cancelled upload: a 200 means the file is on the server,
 * error 40402 that it is not.
 */
class UploadCancelTask extends AsyncTask<String, Void, Object> {
    final CloudClient api;
    final int mountId;
    final String fullpath;
    final String hash;
    final ApiCallback callback;

    UploadCancelTask(CloudClient api, int mountId, String fullpath, String hash, ApiCallback callback) {
        this.api = api;
        this.mountId = mountId;
        this.fullpath = fullpath;
        this.hash = hash;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        return api.getFileInfo(fullpath, mountId, hash);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            callback.onResult(0, result, -1);
        }
    }
}
