/*
 * Loads account info in the background. A non-empty key goes to getAccountInfoByToken; otherwise
 * getAccountInfo(context) is used. Whatever either call returns is handed to the listener.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velvovik.library.ApiCallback;

class LoadTask extends AsyncTask<String, Void, Object> {
    final ApiCallback listener;
    final CloudClient api;
    final String key;
    final Context context;

    LoadTask(CloudClient cloudClient, String mKey, Context context, ApiCallback listener) {
        this.api = cloudClient;
        this.key = mKey;
        this.context = context;
        this.listener = listener;
    }

    protected Object request(String... params) {
        // TextUtils.isEmpty is true for both null and "", so either one takes the context branch.
        if (!TextUtils.isEmpty(key)) {
            return api.getAccountInfoByToken(key);
        } else {
            return api.getAccountInfo(context);
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // The listener is optional, and without one the loaded info is dropped.
        if (listener != null) {
            listener.onResult(2, o, -1);
        }
    }
}
