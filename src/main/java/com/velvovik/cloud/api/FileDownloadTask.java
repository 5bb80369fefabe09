/*
 * Runs CloudClient.downloadFile on a background thread with the type, name, path, id and context
 * given at construction, then reports the result to the callback with code 11.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;

class FileDownloadTask extends AsyncTask<String, Void, Object> {
    final CloudClient api;
    final int type;
    final String name;
    final String path;
    final long id;
    final Context context;
    final ApiCallback callback;

    FileDownloadTask(CloudClient api, int type, String name, String path, long id, Context context, ApiCallback cb) {
        this.api = api;
        this.type = type;
        this.name = name;
        this.path = path;
        this.id = id;
        this.context = context;
        this.callback = cb;
    }

    protected Object run(String... params) {
        // The execute arguments are ignored; every input comes from the constructor fields, and
        // the last argument is always passed as 0L.
        Object obj = this.api.downloadFile(this.type, this.name, this.path, this.id, this.context, 0L);
        return obj;
    }

    @Override
    protected Object doInBackground(String... objects) {
        return run((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        // The callback is called even when the download returns null.
        if (callback != null) {
            this.callback.onResult(11, object, -1);
        }
    }
}
