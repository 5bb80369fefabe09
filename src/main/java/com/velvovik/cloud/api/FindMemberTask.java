/*
 * Searches an org's members for a keyword through a POST to find_member, with the network work
 * done in the background. The reply is parsed as a FileListResult. A 401 code leads to
 * refreshToken and a resend, and a second 401 leads to reLogin and a third send. onPostExecute
 * hands the final object, or null, to the listener when one is set.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velvovik.cloud.data.FileListResult;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.DensityUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * keyword and orgId are the search inputs and are resent unchanged on each retry.
 */
class FindMemberTask extends AsyncTask<String, Void, Object> {
    final ApiCallback listener;
    final CloudClient api;
    final String keyword;
    final int orgId;
    final Context context;

    FindMemberTask(CloudClient cloudClient, String mKeyWord, int mOrgId, Context context, ApiCallback listener) {
        this.api = cloudClient;
        this.keyword = mKeyWord;
        this.orgId = mOrgId;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns null if the first parse fails or reLogin returns false; otherwise it returns the
     * latest FileListResult, which may itself be null after a retry.
     */
    protected Object request(String... params) {
        Object result = null;
        String apiAddress = api.apiHost + "/1/account/find_member";

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("token", api.getToken()));
        nameValuePairs.add(new BasicNameValuePair("keyword", keyword));
        nameValuePairs.add(new BasicNameValuePair("org_id", orgId + ""));
        // sign is computed over the token, keyword and org_id pairs added before it.
        nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

        Bundle responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
        result = FileListResult.parse(responseData);
        FileListResult resultResponse;
        if (result == null) {
            return null;
        }

        // The cast is safe from a null check here, since a null first result has already returned.
        resultResponse = (FileListResult) result;
        if (resultResponse.getCode() == 401) {
            api.refreshToken();
            nameValuePairs = new ArrayList<NameValuePair>();
            // After refreshToken, the new token is read from the field and the list is signed
            // again.
            nameValuePairs.add(new BasicNameValuePair("token", api.token));
            nameValuePairs.add(new BasicNameValuePair("keyword", keyword));
            nameValuePairs.add(new BasicNameValuePair("org_id", orgId + ""));
            nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

            responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
            result = FileListResult.parse(responseData);
        }

        resultResponse = (FileListResult) result;
        // The null check is required because the retry parse above can return null.
        if (resultResponse != null && resultResponse.getCode() == 401) {
            // A false reLogin ends the task with null.
            if (!DensityUtil.reLogin(context)) return null;

            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("token", api.token));
            nameValuePairs.add(new BasicNameValuePair("keyword", keyword));
            nameValuePairs.add(new BasicNameValuePair("org_id", orgId + ""));
            nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

            responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
            result = FileListResult.parse(responseData);
        }

        return result;
    }

    @Override
    protected Object doInBackground(String... params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // A null listener means the search result is discarded.
        if (listener != null) {
            listener.onResult(119, o, -1);
        }
    }
}
