/*
 * Runs a synchronous password login through the client off the UI thread and passes the OAuthData
 * result to the callback with request code 1. The callback's third argument is the response's
 * error code, or -1 when nothing came back.
 */
package com.velvovik.cloud.api;

import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.OAuthData;

class FetchDataTask extends AsyncTask<String, Void, Object> {
        final CloudClient api;
        final String path;
        final String name;
        final ApiCallback callback;

        FetchDataTask(CloudClient api, String path, String name, ApiCallback callback) {
            this.api = api;
            this.path = path;
            this.name = name;
            this.callback = callback;
        }

        protected Object fetchData(String... params) {
            // path and name are handed to loginWithPasswordSync in that order.
            OAuthData data = api.loginWithPasswordSync(path, name);
            return data;
        }

        @Override
        protected Object doInBackground(String... params) {
            return fetchData(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (callback != null) {
                if (result != null) {
                    // Any non-null result comes from loginWithPasswordSync as OAuthData, so the
                    // cast holds.
                    OAuthData response = (OAuthData) result;
                    callback.onResult(1, result, response.getErrorCode());
                } else {
                    callback.onResult(1, result, -1);
                }
            }
        }
    }
