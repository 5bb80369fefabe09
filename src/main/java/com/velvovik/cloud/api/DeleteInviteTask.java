/*
 * Deletes a team invitation, identified by guid within an org, by POSTing to the invite_delete
 * endpoint in the background. request parses each reply as a BaseResponse and attaches the target
 * Member to it with setObj, so the listener learns which member the reply concerns. A 401 leads to
 * refreshToken and a resend; a second 401 leads to reLogin and a third send. Each new response
 * gets the member attached again. onPostExecute passes the final object, possibly null, to the
 * listener if one was set.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.Member;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.DensityUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Only guid and orgId are sent besides token and sign; target is not sent and serves only as the
 * object attached to each response.
 */
class DeleteInviteTask extends AsyncTask<String, Void, Object> {
    final ApiCallback listener;
    final CloudClient api;
    final String guid;
    final int orgId;
    final Member target;
    final Context context;

    DeleteInviteTask(CloudClient cloudClient, String mGuid, int mOrgId, Member mTarget, Context context, ApiCallback listener) {
        this.api = cloudClient;
        this.guid = mGuid;
        this.orgId = mOrgId;
        this.target = mTarget;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns null when any parse yields null or reLogin returns false. Otherwise it returns the
     * latest BaseResponse, with target set as its object.
     */
    protected Object request(String... params) {
        Object result = null;
        String apiAddress = api.apiHost + "/1/team/invite_delete";

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("token", api.getToken()));
        nameValuePairs.add(new BasicNameValuePair("guid", guid));
        nameValuePairs.add(new BasicNameValuePair("org_id", orgId + ""));
        // sign goes last, so it is computed over the token, guid and org_id pairs already in the
        // list.
        nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

        Bundle responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
        result = BaseResponse.create(responseData);

        if (result == null) {
            return null;
        }
        ((BaseResponse) result).setObj(target);

        BaseResponse resultResponse = (BaseResponse) result;
        // The resends read api.token directly after the refresh, while the first send used
        // getToken().
        if (resultResponse.getCode() == 401) {
            api.refreshToken();
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("token", api.token));

            nameValuePairs.add(new BasicNameValuePair("guid", guid));
            nameValuePairs.add(new BasicNameValuePair("org_id", orgId + ""));
            nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

            responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
            result = BaseResponse.create(responseData);
            // Each new response needs setObj again, because the earlier response that carried
            // target has been replaced.
            if (result == null) return null;
            ((BaseResponse) result).setObj(target);
        }

        resultResponse = (BaseResponse) result;
        if (resultResponse.getCode() == 401) {
            // If reLogin returns false, the task ends with null and makes no third send.
            if (!DensityUtil.reLogin(context)) return null;
            
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("token", api.token));
            nameValuePairs.add(new BasicNameValuePair("guid", guid));
            nameValuePairs.add(new BasicNameValuePair("org_id", orgId + ""));
            nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

            responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);

            result = BaseResponse.create(responseData);
            if (result == null) return null;
            ((BaseResponse) result).setObj(target);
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

        // When no listener was given, the result is dropped.
        if (listener != null) {
            listener.onResult(103, o, -1);
        }
    }
}
