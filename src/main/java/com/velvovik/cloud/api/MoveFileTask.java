/*
 * Moves one or more paths on one mount to a target path, on the same or another mount, through a
 * POST to the move endpoint, in the background. request builds a signed list, sends it and parses
 * the reply as a BaseResponse. A 401 leads to refreshToken and a resend, and a second 401 to
 * reLogin and a third send. onPostExecute passes the final response, or null, to the listener
 * through deliverResult.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.DensityUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * All fields are set once in the constructor. Each resend repeats the same move, with only the
 * token and sign pairs differing.
 */
class MoveFileTask extends AsyncTask<Void, Void, BaseResponse> {
    final ApiCallback listener;
    final CloudClient api;
    final int mountId;
    final String paths;
    final int targetMountId;
    final String targetPath;
    final Context context;

    MoveFileTask(CloudClient api, int mountId, String paths, int targetMountId, String targetPath, Context context, ApiCallback listener) {
        this.api = api;
        this.mountId = mountId;
        this.paths = paths;
        this.targetMountId = targetMountId;
        this.targetPath = targetPath;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(BaseResponse result) {
        deliverResult(result);
    }

    /**
     * Up to three POSTs. Example: codes 401 then 200 give two sends, and the second response is
     * returned.
     */
    protected BaseResponse request(Void... params) {
        Object result = null;
        String apiAddress = api.apiHost + "/1/file/move";

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
        nameValuePairs.add(new BasicNameValuePair("fullpaths", paths));
        nameValuePairs.add(new BasicNameValuePair("target_mount_id", String.valueOf(targetMountId)));
        nameValuePairs.add(new BasicNameValuePair("target_fullpath", targetPath));
        nameValuePairs.add(new BasicNameValuePair("token", api.getToken()));
        // sign is appended last, so it is computed over the five pairs already in the list.
        nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

        Bundle responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
        result = BaseResponse.create(responseData);

        // If the first parse returns null, the task returns null without any retry.
        if (result == null) {
            return null;
        }

        BaseResponse resultResponse = (BaseResponse) result;
        if (resultResponse.getCode() == 401) {
            api.refreshToken();
            // The list is rebuilt after the refresh, so the signature is computed over the new
            // token and not over the stale token and sign pairs.
            nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
            nameValuePairs.add(new BasicNameValuePair("fullpaths", paths));
            nameValuePairs.add(new BasicNameValuePair("target_mount_id", String.valueOf(targetMountId)));
            nameValuePairs.add(new BasicNameValuePair("target_fullpath", targetPath));
            nameValuePairs.add(new BasicNameValuePair("token", api.getToken()));
            nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

            responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
            result = BaseResponse.create(responseData);
        }

        resultResponse = (BaseResponse) result;
        // The null check is needed because the retry parse can return null; in that case the null
        // is returned.
        if (resultResponse != null && resultResponse.getCode() == 401) {
            // A false reLogin ends the task with null and no third send.
            if (!DensityUtil.reLogin(context)) return null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
            nameValuePairs.add(new BasicNameValuePair("fullpaths", paths));
            nameValuePairs.add(new BasicNameValuePair("target_mount_id", String.valueOf(targetMountId)));
            nameValuePairs.add(new BasicNameValuePair("target_fullpath", targetPath));
            nameValuePairs.add(new BasicNameValuePair("token", api.getToken()));
            nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

            responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
            result = BaseResponse.create(responseData);
        }

        // The Object variable is cast back, which is safe because only BaseResponse.create results
        // or null are stored in it.
        return (BaseResponse) result;
    }

    /**
     * Called on the main thread; the listener is not null-checked, so it must be set.
     */
    protected void deliverResult(BaseResponse result) {
        listener.onResult(113, result, -1);
    }


    @Override
    protected BaseResponse doInBackground(Void... params) {
        return request(params);
    }
}
