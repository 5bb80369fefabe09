/*
 * Updates the notification setting of team orgId from a background thread and returns the parsed
 * MountMemberInfo to the callback on the UI thread. On a 401 reply it refreshes the token and
 * resends the signed form. On a further 401 it tries once more if the network is available. Every
 * non-null result gets the sent allowNotify value copied into it as a boolean.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.net.NetConnection;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class UpdateTeamInfoTask extends AsyncTask<String, Void, Object> {
        final CloudClient api;
        final int orgId;
        final int allowNotify;
        final Context context;
        final ApiCallback callback;

        UpdateTeamInfoTask(CloudClient api,int orgId, int allowNotify, Context context, ApiCallback callback) {
            this.api = api;
            this.orgId = orgId;
            this.allowNotify = allowNotify;
            this.context = context;
            this.callback = callback;
        }

        protected Object updateTeamInfo(String... params) {
            String url = api.apiUrl + "/1/team/update_info";
            ArrayList<NameValuePair> queryParams = new ArrayList();
            queryParams.add(new BasicNameValuePair("token", api.getAccessToken()));
            queryParams.add(new BasicNameValuePair("org_id", orgId+""));
            // Both ints are sent as decimal text, so orgId 15 and allowNotify 1 go out as "15" and
            // "1".
            queryParams.add(new BasicNameValuePair("st_allow_notify", allowNotify+""));
            // The signature covers the three entries before it, so it must be added last.
            queryParams.add(new BasicNameValuePair("sign", api.signParams(queryParams)));

            MountMemberInfo data = MountMemberInfo.fromBundle(NetConnection.sendRequest2(url, "POST", queryParams, null));
            if (data == null) {
                data = null;
            } else {
                // Token rejected: refresh it and retry
                if (data.getCode() == 401) {
                    api.refreshAccessToken();
                    // The first retry clears and refills the same list, and it reads the token
                    // through getAccessToken() before re-signing.
                    queryParams.clear();
                    queryParams.add(new BasicNameValuePair("token", api.getAccessToken()));
                    queryParams.add(new BasicNameValuePair("org_id", orgId+""));
                    queryParams.add(new BasicNameValuePair("st_allow_notify", allowNotify+""));
                    queryParams.add(new BasicNameValuePair("sign", api.signParams(queryParams)));
                    data = MountMemberInfo.fromBundle(NetConnection.sendRequest2(url, "POST", queryParams, null));
                    if (data == null) {
                        return null;
                    }
                }
                // Only non-null data reaches this check, because a null reply on the retry has
                // already returned. A second 401 gives a third attempt with a new list, or null
                // with no network.
                if (data.getCode() == 401) {
                    if (!com.velvovik.library.util.DensityUtil.isNetworkAvailable(context)) {
                        return null;
                    } else {
                        ArrayList queryParams1 = new ArrayList();
                        queryParams1.add(new BasicNameValuePair("token", api.getAccessToken()));
                        queryParams1.add(new BasicNameValuePair("org_id", orgId+""));
                        queryParams1.add(new BasicNameValuePair("st_allow_notify", allowNotify+""));
                        queryParams1.add(new BasicNameValuePair("sign", api.signParams(queryParams1)));
                        data = MountMemberInfo.fromBundle(NetConnection.sendRequest2(url, "POST", queryParams1, null));
                        if (data == null) {
                            return null;
                        }
                    }
                }
                // Applied whatever the final code is: an allowNotify of 1 gives true, and 0 or any
                // other value gives false.
                data.setAllowNotify(allowNotify==1?true:false);
            }
            return data;
        }

        @Override
        protected Object doInBackground(String... params) {
            return updateTeamInfo(params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            if (callback != null) {
                // Delivered on the UI thread with request code 95 and -1 as the third argument.
                callback.onResult(95, obj, -1);
            }
        }
    }
