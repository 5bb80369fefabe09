/*
 * Copies one or more paths on one mount to a target path, on the same or another mount, through a
 * POST to the copy endpoint, off the main thread. doInBackground hands off to request, which
 * builds a signed parameter list, sends it and parses the reply as a FileInfo. A 401 code leads to
 * refreshToken and a resend, and a second 401 leads to reLogin and a third send. The final
 * FileInfo goes to the listener from onPostExecute through deliverResult. That result is null when
 * parsing yields nothing or reLogin returns false.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.DensityUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * All request inputs are fixed at construction, so each resend repeats the same copy and only the
 * token and sign pairs can differ.
 */
class CopyFileTask extends AsyncTask<Void, Void, FileInfo> {
    final ApiCallback listener;
    final CloudClient api;
    final int mountId;
    final String paths;
    final int targetMountId;
    final String targetPath;
    final Context context;

    CopyFileTask(CloudClient api, int mountId, String paths, int targetMountId, String targetPath, Context context, ApiCallback listener) {
        this.api = api;
        this.mountId = mountId;
        this.paths = paths;
        this.targetMountId = targetMountId;
        this.targetPath = targetPath;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(FileInfo result) {
        deliverResult(result);
    }

    /**
     * Makes up to three sends: the first, one after refreshToken, one after reLogin. Example:
     * reply codes 401, 401, 200 give three POSTs, and the third FileInfo is returned.
     */
    protected FileInfo request(Void... params) {
        FileInfo result = null;
        String apiAddress = api.apiHost + "/1/file/copy";

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
        nameValuePairs.add(new BasicNameValuePair("fullpaths", paths));
        nameValuePairs.add(new BasicNameValuePair("target_mount_id", String.valueOf(targetMountId)));
        nameValuePairs.add(new BasicNameValuePair("target_fullpath", targetPath));
        nameValuePairs.add(new BasicNameValuePair("token", api.getToken()));
        // sign is added last, so it is computed from the list as it stands, holding the five pairs
        // above it.
        nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

        Bundle responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
        result = FileInfo.parse(responseData);

        // A null parse ends the task with null, and onPostExecute still passes that null to the
        // listener.
        if (result == null) {
            return null;
        }

        // The list is rebuilt rather than edited, so the stale token and sign pairs are not
        // carried into the new signature.
        if (result.getCode() == 401) {
            api.refreshToken();
            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
            nameValuePairs.add(new BasicNameValuePair("fullpaths", paths));
            nameValuePairs.add(new BasicNameValuePair("target_mount_id", String.valueOf(targetMountId)));
            nameValuePairs.add(new BasicNameValuePair("target_fullpath", targetPath));
            nameValuePairs.add(new BasicNameValuePair("token", api.getToken()));
            nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

            responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
            result = FileInfo.parse(responseData);
        }

        FileInfo resultResponse;
        resultResponse = (FileInfo) result;
        // The null check is needed because the retry above can parse to null; such a null falls
        // through and is returned.
        if (resultResponse != null && resultResponse.getCode() == 401) {
            // When reLogin returns false, the task stops with null instead of sending again.
            if (!DensityUtil.reLogin(context)) return null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
            nameValuePairs.add(new BasicNameValuePair("fullpaths", paths));
            nameValuePairs.add(new BasicNameValuePair("target_mount_id", String.valueOf(targetMountId)));
            nameValuePairs.add(new BasicNameValuePair("target_fullpath", targetPath));
            nameValuePairs.add(new BasicNameValuePair("token", api.getToken()));
            nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

            responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
            result = FileInfo.parse(responseData);
        }

        return result;
    }

    /**
     * Runs on the main thread, after doInBackground has finished. The listener is called without a
     * null check, so a non-null listener is required.
     */
    protected void deliverResult(FileInfo result) {
        listener.onResult(112, result, -1);
    }


    @Override
    protected FileInfo doInBackground(Void... params) {
        return request(params);
    }
}
