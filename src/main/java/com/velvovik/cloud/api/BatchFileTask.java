/*
 * Runs a batch request for several paths on one mount off the UI thread. doInBackground takes the
 * endpoint URL as its first argument and posts token, fullpaths and mount_id together with a sign
 * computed over those three pairs. onPostExecute hands the result to the callback with code 34. A
 * 401 reply triggers up to two more attempts: one after refreshToken and, if that also returns
 * 401, one after a re-login. Each attempt rebuilds the parameter list so that the sign covers the
 * current token.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.DensityUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

class BatchFileTask extends AsyncTask<String, Void, Object> {
    final CloudClient api;
    final String fullpaths;
    final int mountId;
    final ApiCallback callback;

    BatchFileTask(CloudClient api, String fullpaths, int mountId, ApiCallback callback) {
        this.api = api;
        this.fullpaths = fullpaths;
        this.mountId = mountId;
        this.callback = callback;
    }

    protected Object sendBatch(String... params) {
        Object result = null;
        // With no URL argument nothing is sent and the result is null.
        if (params.length > 0) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(new BasicNameValuePair("token", api.getToken()));
            arrayList.add(new BasicNameValuePair("fullpaths", fullpaths));
            arrayList.add(new BasicNameValuePair("mount_id", mountId + ""));
            // The sign is computed before it is appended, so its input is only the token,
            // fullpaths and mount_id pairs.
            String sign = api.generateSign(arrayList);
            arrayList.add(new BasicNameValuePair("sign", sign));
            BaseResponse baseResponse = BaseResponse.create(NetConnection.sendRequest2(params[0], "POST", arrayList, null));
            if (baseResponse == null) {
                result = null;
            } else if (baseResponse.getCode() != 401) {
                result = baseResponse;
            } else {
                // token expired: refresh it and retry once
                api.refreshToken();
                // The list is rebuilt rather than reused because it already holds the old token
                // and its sign; generateSign must see the fresh token.
                arrayList = new ArrayList();
                arrayList.add(new BasicNameValuePair("token", api.getToken()));
                arrayList.add(new BasicNameValuePair("fullpaths", fullpaths));
                arrayList.add(new BasicNameValuePair("mount_id", mountId + ""));
                sign = api.generateSign(arrayList);
                arrayList.add(new BasicNameValuePair("sign", sign));
                BaseResponse err = BaseResponse.create(NetConnection.sendRequest2(params[0], "POST", arrayList, null));
                if (err == null) {
                    result = null;
                } else if (err.getCode() != 401) {
                    result = err;
                } else {
                    // The callback is cast to Context for the re-login, so on this path the
                    // callback object must be a Context. A failed re-login ends with a null
                    // result.
                    if (!DensityUtil.reLogin((Context) callback)) {
                        result = null;
                    } else {
                        arrayList = new ArrayList();
                        arrayList.add(new BasicNameValuePair("token", api.getToken()));
                        arrayList.add(new BasicNameValuePair("fullpaths", fullpaths));
                        arrayList.add(new BasicNameValuePair("mount_id", mountId + ""));
                        sign = api.generateSign(arrayList);
                        arrayList.add(new BasicNameValuePair("sign", sign));
                        // This third response is returned as it is, even if it is another 401.
                        result = BaseResponse.create(NetConnection.sendRequest2(params[0], "POST", arrayList, null));
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected Object doInBackground(String... objects) {
        return sendBatch((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        if (callback != null) {
            // The callback is called even with a null result, so it has to treat null as the
            // failure case.
            this.callback.onResult(34, object, -1);
        }
    }
}
