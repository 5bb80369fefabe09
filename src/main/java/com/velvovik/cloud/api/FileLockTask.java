/*
 * Toggles the lock on one file in a background task and reports the server's answer to a callback.
 * The request URL is passed as the first argument to execute, and the signed form is posted to it.
 * The reply is parsed into a BaseResponse that carries the original FileInfo back, so the caller
 * can tell which file changed. onPostExecute delivers it to the listener under code 120.
 */
package com.velvovik.cloud.api;

import android.os.AsyncTask;
import android.os.Bundle;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.net.NetConnection;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class FileLockTask extends AsyncTask<String, Void, Object> {

    final CloudClient manager;
    final String path;
    final int mountId;
    final FileInfo fileData;
    final ApiCallback listener;

    FileLockTask(CloudClient manager,
                 String path,
                 int mountId,
                 FileInfo fileData,
                 ApiCallback listener) {
        this.manager = manager;
        this.path = path;
        this.mountId = mountId;
        this.fileData = fileData;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(String... url) {

        return this.toggleLock(url);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (listener != null && result != null) {
            this.listener.onResult(120, result, -1);
        }
    }

    /**
     * Returns null when no URL is passed, which onPostExecute treats as nothing to report.
     */
    protected Object toggleLock(String... url) {

        if(url.length <= 0){
            return null;
        }

        ArrayList<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("fullpath", this.path));
        nvps.add(new BasicNameValuePair("mount_id", this.mountId + ""));
        // The action comes from the locally held state: lock status 1 sends "unlock", and 0 sends
        // "lock".
        nvps.add(new BasicNameValuePair("lock", fileData.getLockStatus() > 0 ? "unlock" : "lock"));
        nvps.add(new BasicNameValuePair("token", manager.getToken()));
        // This must stay last, because sign covers only the parameters already in the list.
        nvps.add(new BasicNameValuePair("sign", manager.sign(nvps)));

        Bundle bundleData = NetConnection.sendRequest2(url[0],
                "POST",
                nvps,
                null);

        BaseResponse response = BaseResponse.create(bundleData);
        // Attaching the FileInfo lets the callback update that file without keeping its own
        // reference to it.
        if (response != null) {
            response.setObj(fileData);
        }
        return response;
    }
}
