/*
 * Performs a login request off the UI thread. It posts the prepared parameter list to the URL
 * given as the first argument and parses the reply into OAuthData. When persist is set,
 * onPostExecute copies the token and account id into the CloudClient and into AppConfig. It then
 * notifies the callback with code 4 and the reply's code, or -1 when there is no reply.
 */
package com.velvovik.cloud.api;

import android.os.AsyncTask;

import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.OAuthData;
import com.velvovik.library.net.NetConnection;

import java.util.ArrayList;

class SessionLoginTask extends AsyncTask<String, Void, Object> {
    final CloudClient api;
    final ArrayList params;
    final ApiCallback callback;
    final boolean persist;

    SessionLoginTask(CloudClient api, ArrayList p, ApiCallback cb, boolean p2) {
        this.api = api;
        this.params = p;
        this.callback = cb;
        this.persist = p2;
    }

    protected Object sendRequest(String... param) {
        Object obj = null;
        if (param.length > 0) {
            obj = OAuthData.create(NetConnection.sendRequest2(param[0], "POST", this.params, null));
        }
        return obj;
    }

    @Override
    protected Object doInBackground(String... objects) {
        return sendRequest((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        if (callback != null) {
            if (object != null) {
                OAuthData ret = (OAuthData) object;
                // Saving happens inside the callback check, so with a null callback nothing is
                // persisted, even for a good reply.
                if (persist) {
                    api.authToken = ret.getToken();
                    api.accountId = ret.getAccountId();
                    AppConfig.setToken(this.api.authToken, AppContext.getContext());
                    AppConfig.setAccountId(AppContext.getContext(), api.accountId);
                }
                // The third argument carries the server code from OAuthData, where the other tasks
                // always pass -1.
                this.callback.onResult(4, object, ret.getCode());
            } else {
                this.callback.onResult(4, object, -1);
            }
        }
    }
}
