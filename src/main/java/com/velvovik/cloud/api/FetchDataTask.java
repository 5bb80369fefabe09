package com.velvovik.cloud.api;

import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.LoginResponse;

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
            LoginResponse data = api.loginWithPasswordSync(path, name);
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
                    LoginResponse response = (LoginResponse) result;
                    callback.onResult(1, result, response.getErrorCode());
                } else {
                    callback.onResult(1, result, -1);
                }
            }
        }
    }
