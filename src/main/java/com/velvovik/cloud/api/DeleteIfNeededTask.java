package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;

/**
 * Built only by CloudClient.loadLog, which nothing calls. The source shows no request for it, so it
 * sends none and reports a null result.
 */
class DeleteIfNeededTask extends AsyncTask<String, Void, Object> {
    final ApiCallback callback;

    DeleteIfNeededTask(CloudClient api, String first, String second, String third, Context context,
                       ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            callback.onResult(0, null, -1);
        }
    }
}
