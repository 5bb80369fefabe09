/*
 * Posts a prepared parameter list to a login URL from a background thread and parses the reply as
 * OAuthData. On the UI thread it stores the returned token and session key on the client and in
 * AppConfig, then calls back with request code 51.
 */
package com.velvovik.cloud.api;

import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.data.OAuthData;
import com.velvovik.library.net.NetConnection;

import java.util.ArrayList;

class LoginTask extends AsyncTask<String, Void, Object> {
        final CloudClient api;
        final ArrayList params;
        final ApiCallback callback;

        LoginTask(CloudClient api, ArrayList params, ApiCallback callback) {
            this.api = api;
            this.params = params;
            this.callback = callback;
        }

        protected Object loginRequest(String... params) {
            // Inside this method, params is the varargs array whose first element is the URL,
            // while this.params is the form body. With no URL given, the result is null.
            return params.length > 0 ? OAuthData.parse(NetConnection.sendRequest2(params[0], "POST", this.params, null)) : null;
        }

        @Override
        protected Object doInBackground(String... params) {
            return loginRequest(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The token and session key are stored only when a callback is set and data came back,
            // whatever its error code. The session key is saved as the refresh token.
            if (callback != null) {
                if (result != null) {
                    OAuthData response = (OAuthData) result;
                    api.token = response.getToken();
                    api.sessionKey = response.getSessionKey();
                    AppConfig.setToken(api.token, AppContext.getContext());
                    AppConfig.setRefreshToken(AppContext.getContext(), api.sessionKey);
                    callback.onResult(51, result, response.getErrorCode());
                } else {
                    callback.onResult(51, result, -1);
                }
            }
        }
    }
