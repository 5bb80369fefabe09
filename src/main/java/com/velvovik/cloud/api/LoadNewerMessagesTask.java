/*
 * Loads up to 50 messages relative to a dateline from a background thread, saves the response to
 * MessageCache when the dateline is 0, and reports to the callback on the UI thread. On a 401
 * reply the signed request is retried after a token refresh. A second 401 gives one more attempt
 * if the network is available. Without network at that point the method returns null at once and
 * skips the cache step.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.MessageListData;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.MessageCache;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class LoadNewerMessagesTask extends AsyncTask<String, Void, Object> {
        final CloudClient api;
        final long dateline;
        final Context context;
        final ApiCallback callback;

        LoadNewerMessagesTask(CloudClient api, long dateline, Context context, ApiCallback callback) {
            this.api = api;
            this.dateline = dateline;
            this.context = context;
            this.callback = callback;
        }

        /**
         * Posts dateline, direction "1" and size "50" to /1/updates/ls_newer. The long dateline is
         * sent as decimal text, so 0 becomes "0".
         */
        protected Object fetchNewerMessages(String... params) {
            String url = api.apiUrl + "/1/updates/ls_newer";
            ArrayList<NameValuePair> queryParams = new ArrayList();
            queryParams.add(new BasicNameValuePair("token", api.getAccessToken()));
            queryParams.add(new BasicNameValuePair("dateline", (dateline + "")));
            queryParams.add(new BasicNameValuePair("direction", "1"));
            queryParams.add(new BasicNameValuePair("size", "50"));

            // Signed after all four fields, so the signature is computed over token, dateline,
            // direction and size.
            queryParams.add(new BasicNameValuePair("sign", api.signParams(queryParams)));

            MessageListData data = MessageListData.create(NetConnection.sendRequest2(url, "POST", queryParams, null));
            if (data == null) {
                data = null;
            } else {
                // Token rejected: refresh it and retry
                if (data.getCode() == 401) {
                    api.refreshAccessToken();
                    ArrayList _queryParams = new ArrayList();
                    // Each retry builds a fresh list with api.token and re-signs it, so the
                    // signature matches the refreshed token.
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("token", api.token));
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("dateline", (dateline + "")));
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("direction", "1"));
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("size", "50"));
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("sign", api.signParams(_queryParams)));
                    data = MessageListData.create(NetConnection.sendRequest2(url, "POST", _queryParams, null));
                }
                if (data != null && data.getCode() == 401) {
                    if (!com.velvovik.library.util.DensityUtil.isNetworkAvailable(context)) {
                        // Returning here, rather than assigning null, means the dateline check
                        // below never runs on this path.
                        return null;
                    }
                    ArrayList __queryParams = new ArrayList();
                    __queryParams.add(new org.apache.http.message.BasicNameValuePair("token", api.token));
                    __queryParams.add(new org.apache.http.message.BasicNameValuePair("dateline", (dateline + "")));
                    __queryParams.add(new org.apache.http.message.BasicNameValuePair("direction", "1"));
                    __queryParams.add(new org.apache.http.message.BasicNameValuePair("size", "50"));
                    __queryParams.add(new org.apache.http.message.BasicNameValuePair("sign", api.signParams(__queryParams)));
                    data = MessageListData.create(NetConnection.sendRequest2(url, "POST", __queryParams, null));
                }
                // A first load (no dateline) is kept in the local cache
                if (dateline == 0) {
                    MessageCache.saveMessages(data);
                }
            }
            return data;
        }

        @Override
        protected Object doInBackground(String... params) {
            return fetchNewerMessages(params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            if (callback != null) {
                // Delivered on the UI thread with request code 91 and -1 as the third argument,
                // whether or not anything was cached.
                callback.onResult(91, obj, -1);
            }
        }
    }
