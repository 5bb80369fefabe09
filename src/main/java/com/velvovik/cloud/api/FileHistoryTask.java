/*
 * Requests the history of one file, identified by mount id and full path, from a background thread
 * and hands the parsed ItemListResponse to the callback on the UI thread. The request is signed. A
 * 401 reply leads to a token refresh and a re-signed retry. A second 401 leads to one more attempt
 * when the network is available, and to null when it is not.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.ItemListResponse;
import com.velvovik.library.net.NetConnection;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class FileHistoryTask extends AsyncTask<String, Void, Object> {
        final CloudClient api;
        final int mountId;
        final String fullPath;
        final Context context;
        final ApiCallback callback;

        FileHistoryTask(CloudClient api, int mountId, String fullPath, Context context, ApiCallback callback) {
            this.api = api;
            this.mountId = mountId;
            this.fullPath = fullPath;
            this.context = context;
            this.callback = callback;
        }

        /**
         * Posts to /2/file/history. Example: mountId 7 and fullPath "docs/a.txt" become
         * mount_id="7" and fullpath="docs/a.txt", placed between the token and the signature.
         */
        protected Object fetchFileHistory(String... params) {
            String url = api.apiUrl + "/2/file/history";
            ArrayList<NameValuePair> queryParams = new ArrayList();
            queryParams.add(new BasicNameValuePair("token", api.getAccessToken()));
            queryParams.add(new BasicNameValuePair("mount_id", Integer.toString(mountId)));
            queryParams.add(new BasicNameValuePair("fullpath", fullPath));
            // The signature covers the entries added so far, so it must stay last in the list.
            queryParams.add(new BasicNameValuePair("sign", api.signParams(queryParams)));

            ItemListResponse data = ItemListResponse.fromBundle(NetConnection.sendRequest2(url, "POST", queryParams, null));
            if (data == null) {
                data = null;
            } else {
                // Token rejected: refresh it and retry
                if (data.getCode() == 401) {
                    api.refreshAccessToken();
                    ArrayList _queryParams = new ArrayList();
                    // Each retry rebuilds the list with api.token read directly, so the newly
                    // computed signature matches the refreshed token.
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("token", api.token));
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("mount_id", Integer.toString(mountId)));
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("fullpath", fullPath));
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("sign", api.signParams(_queryParams)));
                    data = ItemListResponse.fromBundle(NetConnection.sendRequest2(url, "POST", _queryParams, null));
                }
                // The null guard matters because a retry can produce no parseable reply, and that
                // null is then returned as is. The third attempt reuses the token without
                // refreshing it again.
                if (data != null && data.getCode() == 401) {
                    if (!com.velvovik.library.util.DensityUtil.isNetworkAvailable(context)) {
                        data = null;
                    } else {
                        ArrayList __queryParams = new ArrayList();
                        __queryParams.add(new org.apache.http.message.BasicNameValuePair("token", api.token));
                        __queryParams.add(new org.apache.http.message.BasicNameValuePair("mount_id", Integer.toString(mountId)));
                        __queryParams.add(new org.apache.http.message.BasicNameValuePair("fullpath", fullPath));
                        __queryParams.add(new org.apache.http.message.BasicNameValuePair("sign", api.signParams(__queryParams)));
                        data = ItemListResponse.fromBundle(NetConnection.sendRequest2(url, "POST", __queryParams, null));
                    }
                }
            }
            return data;
        }

        @Override
        protected Object doInBackground(String... params) {
            return fetchFileHistory(params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            if (callback != null) {
                // Called on the UI thread with request code 117. The result may be null, and the
                // third argument is always -1.
                callback.onResult(117, obj, -1);
            }
        }
    }
