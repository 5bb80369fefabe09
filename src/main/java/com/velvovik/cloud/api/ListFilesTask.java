/*
 * Lists a directory on a mount with a GET to the ls endpoint, sending size -1, in the background.
 * Each reply is wrapped in a FileInfoResult built from the reply, the mount, the unconverted path,
 * mode, sortOrder and extra. A 401 code leads to refreshToken and a resend, and a second 401 to
 * reLogin and a third send. onPostExecute passes the final object to the listener.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velvovik.cloud.data.FileInfoResult;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.DensityUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * mode, sortOrder and extra are not sent; they only travel into each FileInfoResult.
 */
class ListFilesTask extends AsyncTask<Void, Void, Object> {
    final ApiCallback listener;
    final CloudClient api;
    final int mode;
    final String path;
    final int mountId;
    final int sortOrder;
    final Object extra;
    final Context context;

    ListFilesTask(CloudClient api, int mode, String path, int mountId, int sortOrder, Object extra, Context context, ApiCallback listener) {
        this.api = api;
        this.mode = mode;
        this.path = path;
        this.mountId = mountId;
        this.sortOrder = sortOrder;
        this.extra = extra;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns a FileInfoResult from the last send, or null only when reLogin returns false, since
     * every result comes from a constructor.
     */
    protected Object request(Void... params) {
        String requestPath = path;
        // mode 1 means the path is used as given
        if (mode != 1) {
            // Only the sent fullpath is converted; every FileInfoResult still receives the
            // unconverted path.
            requestPath = DensityUtil.convertPath(path);
        }

        Object result = null;
        String apiAddress = api.apiHost + "/1/file/ls";

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
        nameValuePairs.add(new BasicNameValuePair("fullpath", requestPath));
        nameValuePairs.add(new BasicNameValuePair("token", api.getToken()));
        nameValuePairs.add(new BasicNameValuePair("size", "-1"));
        // sign is computed over the four pairs before it. Retries add size before token, so their
        // signed list is in a different order from the first send.
        nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

        Bundle responseData = NetConnection.sendRequest2(apiAddress, "GET", nameValuePairs, null);

        FileInfoResult resultResponse = null;
        // The code is read straight from this object, with no null check, because a constructor
        // cannot return null.
        result = new FileInfoResult(responseData, mountId, path, mode, sortOrder, extra);
        resultResponse = (FileInfoResult) result;

        if (resultResponse.getCode() == 401) {
            api.refreshToken();

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
            nameValuePairs.add(new BasicNameValuePair("fullpath", requestPath));
            nameValuePairs.add(new BasicNameValuePair("size", "-1"));
            nameValuePairs.add(new BasicNameValuePair("token", api.getToken()));
            nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

            responseData = NetConnection.sendRequest2(apiAddress, "GET", nameValuePairs, null);
            result = new FileInfoResult(responseData, mountId, path, mode, sortOrder, extra);
            resultResponse = (FileInfoResult) result;
        }

        // This checks whichever result is current, the first or the one after the refresh.
        if (resultResponse.getCode() == 401) {
            // If reLogin returns false, the listener receives null instead of a FileInfoResult.
            if (!DensityUtil.reLogin(context)) return null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
            nameValuePairs.add(new BasicNameValuePair("fullpath", requestPath));
            nameValuePairs.add(new BasicNameValuePair("size", "-1"));
            nameValuePairs.add(new BasicNameValuePair("token", api.getToken()));
            nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

            responseData = NetConnection.sendRequest2(apiAddress, "GET", nameValuePairs, null);
            // This third result is returned without its code being checked again.
            result = new FileInfoResult(responseData, mountId, path, mode, sortOrder, extra);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        // The listener is called without a null check, so a non-null listener is required.
        listener.onResult(124, o, -1);
    }
}
