/*
 * Sends the operation opt for the update id to the server from a background thread and returns a
 * BaseResponse to the callback on the UI thread. Every non-null response, including each one from
 * a retry, is tagged with id and opt through setObj and setKey. A 401 reply leads to a token
 * refresh and a re-signed resend. A further 401 brings one more attempt only if the network is
 * available.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.net.NetConnection;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class DoUpdateActionTask extends AsyncTask<String, Void, Object> {
        final CloudClient api;
        final String id, opt;
        final Context context;
        final ApiCallback callback;

        DoUpdateActionTask(CloudClient api, String id, String opt, Context context, ApiCallback callback) {
            this.api = api;
            this.id = id;
            this.opt = opt;
            this.context = context;
            this.callback = callback;
        }

        /**
         * Example: the form goes to /1/updates/do_action. The first reply is 401, so the token is
         * refreshed and the form resent. The second reply is 200, and that response is tagged and
         * returned.
         */
        protected Object doUpdateAction(String... params) {
            String url = api.apiUrl + "/1/updates/do_action";
            ArrayList<NameValuePair> queryParams = new ArrayList();
            queryParams.add(new BasicNameValuePair("token", api.getAccessToken()));
            queryParams.add(new BasicNameValuePair("id", id));
            queryParams.add(new BasicNameValuePair("opt", opt));
            // Signed last, because the signature is computed from the token, id and opt already in
            // the list.
            queryParams.add(new BasicNameValuePair("sign", api.signParams(queryParams)));

            BaseResponse data = BaseResponse.create(NetConnection.sendRequest2(url, "POST", queryParams, null));
            if (data != null) {
                data.setObj(id);
                data.setKey(opt);
            }
            if (data == null) {
                data = null;
            } else {
                // Token rejected: refresh it and retry
                if (data.getCode() == 401) {
                    api.refreshAccessToken();
                    ArrayList _queryParams1 = new ArrayList();
                    _queryParams1.add(new org.apache.http.message.BasicNameValuePair("token", api.token));
                    _queryParams1.add(new org.apache.http.message.BasicNameValuePair("id", id + ""));
                    _queryParams1.add(new org.apache.http.message.BasicNameValuePair("opt", opt));
                    _queryParams1.add(new org.apache.http.message.BasicNameValuePair("sign", api.signParams(_queryParams1)));
                    data = BaseResponse.create(NetConnection.sendRequest2(url, "POST", _queryParams1, null));
                    // A null reply on a retry ends the method at once with null, so the getCode
                    // calls that follow never see null.
                    if (data == null) return null;
                    data.setObj(id);
                    data.setKey(opt);
                }
                // Only non-null data reaches this check. A second 401 triggers a third re-signed
                // request with the same token when the network is up. With no network the result
                // becomes null.
                if (data.getCode() == 401) {
                    if (!com.velvovik.library.util.DensityUtil.isNetworkAvailable(context)) {
                        data = null;
                    } else {
                        ArrayList _queryParams2 = new ArrayList();
                        _queryParams2.add(new org.apache.http.message.BasicNameValuePair("token", api.token));
                        _queryParams2.add(new org.apache.http.message.BasicNameValuePair("id", id + ""));
                        _queryParams2.add(new org.apache.http.message.BasicNameValuePair("opt", opt));
                        _queryParams2.add(new org.apache.http.message.BasicNameValuePair("sign", api.signParams(_queryParams2)));
                        data = BaseResponse.create(NetConnection.sendRequest2(url, "POST", _queryParams2, null));
                        if (data == null) return null;
                        data.setObj(id);
                        data.setKey(opt);
                    }
                }
            }
            return data;
        }

        @Override
        protected Object doInBackground(String... params) {
            return doUpdateAction(params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            if (callback != null) {
                // Delivered on the UI thread with request code 93 and -1 as the third argument.
                callback.onResult(93, obj, -1);

            }
        }
    }
