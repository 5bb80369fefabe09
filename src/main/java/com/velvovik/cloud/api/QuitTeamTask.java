/*
 * Sends a quit request for team orgId from a background thread and hands the parsed TeamResponse
 * to the callback on the UI thread. The request carries the token, the org id and a signature. A
 * 401 reply makes it refresh the token and send a re-signed retry. A second 401 leads to one more
 * attempt only when the network is available, otherwise to null.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.TeamResponse;
import com.velvovik.library.net.NetConnection;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class QuitTeamTask extends AsyncTask<String, Void, Object> {
        final CloudClient api;
        final int orgId;
        final Context context;
        final ApiCallback callback;

        QuitTeamTask(CloudClient api,int orgId, Context context, ApiCallback callback) {
            this.api = api;
            this.orgId=orgId;
            this.context = context;
            this.callback = callback;
        }

        /**
         * Posts to /1/team/quit. Example trace: the first reply is 401, so the token is refreshed.
         * The second reply is 401 and the network is up, so a third request is sent, and its reply
         * is returned whatever its code.
         */
        protected Object quitTeam(String... params) {
            String url = api.apiUrl + "/1/team/quit";
            ArrayList<NameValuePair> queryParams = new ArrayList();
            queryParams.add(new BasicNameValuePair("token", api.getAccessToken()));
            queryParams.add(new BasicNameValuePair("org_id", String.valueOf(orgId)));
            // The signature is computed from the entries already in the list, so it goes last.
            queryParams.add(new BasicNameValuePair("sign", api.signParams(queryParams)));

            TeamResponse data = TeamResponse.parse(NetConnection.sendRequest2(url, "POST", queryParams, null), orgId);
            if (data == null) {
                data = null;
            } else {
                // Token rejected: refresh it and retry
                if (data.getCode() == 401) {
                    api.refreshAccessToken();
                    ArrayList _queryParams = new ArrayList();
                    // Retries build a new list and read api.token directly, then re-sign, so the
                    // signature matches the refreshed token.
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("token", api.token));
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("org_id", String.valueOf(orgId)));
                    _queryParams.add(new org.apache.http.message.BasicNameValuePair("sign", api.signParams(_queryParams)));
                    data = TeamResponse.parse(NetConnection.sendRequest2(url, "POST", _queryParams, null), orgId);
                }
                if (data != null && data.getCode() == 401) {
                    // The third attempt reuses the token from the second without refreshing. A
                    // null reply from a retry skips this block and is returned as null.
                    if (!com.velvovik.library.util.DensityUtil.isNetworkAvailable(context)) {
                        data = null;
                    } else {
                        ArrayList __queryParams = new ArrayList();
                        __queryParams.add(new org.apache.http.message.BasicNameValuePair("token", api.token));
                        __queryParams.add(new org.apache.http.message.BasicNameValuePair("org_id", String.valueOf(orgId)));
                        __queryParams.add(new org.apache.http.message.BasicNameValuePair("sign", api.signParams(__queryParams)));
                        data = TeamResponse.parse(NetConnection.sendRequest2(url, "POST", __queryParams, null), orgId);
                    }
                }
            }
            return data;
        }

        @Override
        protected Object doInBackground(String... params) {
            return quitTeam(params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            if (callback != null) {
                // Runs on the UI thread with request code 87. The result may be null, and the
                // third argument is always -1.
                callback.onResult(87, obj, -1);
            }
        }
    }
