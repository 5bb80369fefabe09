/*
 * Fetches metadata for one file on a background thread and hands it to a callback on the main
 * thread. The request URL is passed as the first argument to execute. fetchFileInfo signs the
 * hash, mount id and token with the client, posts them, and wraps the reply in a FileInfoResult
 * that carries this task's mount id and type. onPostExecute then reports that result to the
 * listener under code 123.
 */
package com.velvovik.cloud.api;

import android.os.AsyncTask;
import android.os.Bundle;

import com.velvovik.cloud.data.FileInfoResult;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.net.NetConnection;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class FileInfoTask extends AsyncTask<String, Void, Object> {

    final CloudClient manager;
    final String hash;
    final int mountId;
    final int type;
    final ApiCallback listener;

    FileInfoTask(CloudClient manager,
                 String hash,
                 int mountId,
                 int type,
                 ApiCallback listener) {
        this.manager = manager;
        this.hash = hash;
        this.mountId = mountId;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(String... params) {
     return this.fetchFileInfo(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // When the listener is null, or the result is null because no URL was given, no callback
        // is made.
        if (listener != null && result != null) {
            this.listener.onResult(123, result, -1);
        }
    }

    /**
     * Only params[0] is used, so any extra arguments are ignored.
     */
    protected Object fetchFileInfo(String... params) {

        if (params.length <= 0) {
            return null;
        }

        ArrayList<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("hash", this.hash));
        nvps.add(new BasicNameValuePair("mount_id", this.mountId + ""));
        nvps.add(new BasicNameValuePair("token", this.manager.getToken()));
        // The signature covers only the three parameters already in the list, so it must be added
        // last and any new parameter must go before it.
        nvps.add(new BasicNameValuePair("sign", manager.sign(nvps)));

        Bundle bundleData = NetConnection.sendRequest2(params[0],
                "POST",
                nvps,
                null);
        // A null fullpath makes FileInfoResult take the path from the response body; mode is 0 and
        // there is no extra.
        return new FileInfoResult(bundleData, this.mountId, null, this.type, 0, null);
    }

}
