/*
 * Marks the updates listed in ids as read on the server from a background thread. The signed
 * request is resent after a token refresh on a 401 reply, and once more on a second 401 if the
 * network is available. The class defines no onPostExecute and takes no callback, so it reports
 * nothing back itself.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;

import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.net.NetConnection;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class MarkReadTask extends AsyncTask<String, Void, Object> {
        final CloudClient api;
        final String ids;
        final Context context;

        MarkReadTask(CloudClient api, String ids, Context context) {
            this.api = api;
            this.ids = ids;
            this.context = context;
        }

        /**
         * ids is sent unchanged as a single field to /1/updates/set_read.
         */
        protected Object markRead(String... params) {
            String url = api.apiUrl + "/1/updates/set_read";
            ArrayList<NameValuePair> queryParams = new ArrayList();
            queryParams.add(new BasicNameValuePair("token", api.getAccessToken()));
            queryParams.add(new BasicNameValuePair("ids", this.ids));
            // The signature is computed from the token and ids already in the list, so it comes
            // last.
            queryParams.add(new BasicNameValuePair("sign", api.signParams(queryParams)));

            BaseResponse data = BaseResponse.create(NetConnection.sendRequest2(url, "POST", queryParams, null));
            if (data == null) {
                data = null;
            } else {
                // Token rejected: refresh it and retry
                if (data.getCode() == 401) {
                    api.refreshAccessToken();
                    ArrayList _queryParams = new ArrayList();
                    // Retries build a fresh list with api.token read directly and re-sign it, so
                    // the signature matches the new token.
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("token", api.token));
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("ids", ids));
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("sign", api.signParams(_queryParams)));

                    data = BaseResponse.create(NetConnection.sendRequest2(url, "POST", _queryParams, null));
                }
                // A null retry reply is returned as null. A second 401 with the network up
                // triggers a third request with the same token; with no network the result is
                // null.
                if (data != null && data.getCode() == 401) {
                    if (!com.velvovik.library.util.DensityUtil.isNetworkAvailable(context)) {
                        data = null;
                    } else {
                        ArrayList __queryParams = new ArrayList();
                        __queryParams.add(new org.apache.http.message.BasicNameValuePair("token", api.token));
                        __queryParams.add(new org.apache.http.message.BasicNameValuePair("ids", ids));
                        __queryParams.add(new org.apache.http.message.BasicNameValuePair("sign", api.signParams(__queryParams)));
                        data = BaseResponse.create(NetConnection.sendRequest2(url, "POST", __queryParams, null));
                    }
                }
            }
            return data;
        }

        @Override
        protected Object doInBackground(String... params) {
            return markRead(params);
        }
    }
