/*
 * Posts a single-file request off the UI thread. doInBackground takes the endpoint URL as its
 * first argument, sends fullpath, mount_id, hid and the current token with a sign over them, and
 * wraps the reply in a BaseResponse. There is no retry on a 401 reply. onPostExecute reports code
 * 121, but only for a non-null result.
 */
package com.velvovik.cloud.api;

import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.net.NetConnection;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

class FetchFileTask extends AsyncTask<String, Void, Object> {
    final CloudClient api;
    final String fullpath;
    final int mountId;
    final String hid;
    final ApiCallback callback;

    FetchFileTask(CloudClient api, String fullpath, int mountId, String hid, ApiCallback callback) {
        this.api = api;
        this.fullpath = fullpath;
        this.mountId = mountId;
        this.hid = hid;
        this.callback = callback;
    }

    protected Object sendRequest(String... params) {
        Object result = null;
        if (params.length > 0) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(new BasicNameValuePair("fullpath", fullpath));
            arrayList.add(new BasicNameValuePair("mount_id", mountId + ""));
            arrayList.add(new BasicNameValuePair("hid", hid));
            arrayList.add(new BasicNameValuePair("token", api.getToken()));
            // The sign is computed over the four pairs before it is added, so it does not cover
            // itself.
            String sign = api.generateSign(arrayList);
            arrayList.add(new BasicNameValuePair("sign", sign));
            result = BaseResponse.create(NetConnection.sendRequest2(params[0], "POST", arrayList, null));
        }

        return result;
    }

    @Override
    protected Object doInBackground(String... objects) {
        return sendRequest((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        // A null result, for instance when no URL argument was passed, triggers no callback at
        // all, so the caller gets no failure notice.
        if (callback != null && object != null) {
            this.callback.onResult(121, object, -1);
        }
    }
}
