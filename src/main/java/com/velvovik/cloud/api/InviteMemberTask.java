/*
 * Invites a member to an org through a POST to the team invite endpoint and records the outcome on
 * the supplied Member. The emails parameter is one pipe-separated string of target, permission and
 * a trailing 1 or 0. The reply is parsed with the guid key. Its key becomes target's guid, target
 * also gets its invite flag and permission type, and target is attached to the response. A 401
 * leads to refreshToken and a resend, and a second 401 to reLogin and a third send. onPostExecute
 * passes the final result to the listener.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.Member;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.DensityUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * target is changed in place and must be non-null. flag decides its invite state, and permission
 * is both sent and stored as its type.
 */
class InviteMemberTask extends AsyncTask<String, Void, Object> {
    final ApiCallback listener;
    final CloudClient api;
    final String emails;
    final int memberId;
    final int permission;
    final int orgId;
    final Member target;
    final int flag;
    final Context context;

    InviteMemberTask(CloudClient cloudClient, String mEmails, int mMemberId, int mPermission, int mOrgId, Member mTarget, int mFlag, Context context, ApiCallback listener) {
        this.api = cloudClient;
        this.emails = mEmails;
        this.memberId = mMemberId;
        this.permission = mPermission;
        this.orgId = mOrgId;
        this.target = mTarget;
        this.flag = mFlag;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns null when a parse yields null or reLogin returns false; otherwise it returns the
     * latest BaseResponse, carrying target.
     */
    protected Object request(String... params) {
        Object result = null;
        String apiAddress = api.apiHost + "/1/team/invite";
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("token", api.getToken()));
        // TextUtils.isEmpty treats null and "" alike, so either one selects the memberId form.
        if (TextUtils.isEmpty(emails)) {
            nameValuePairs.add(new BasicNameValuePair("emails", memberId + "" + "|" + permission + "|1"));
        } else {
            nameValuePairs.add(new BasicNameValuePair("emails", emails + "|" + permission + "|0"));
        }
        nameValuePairs.add(new BasicNameValuePair("org_id", orgId + ""));
        // sign is computed over token, emails and org_id, the pairs added before it.
        nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

        Bundle responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
        result = BaseResponse.create(responseData, "guid");
        if (result == null) {
            return null;
        }
        // target's guid, invite state and type are set from the first reply before its code is
        // checked, so they are set even when that reply is a 401.
        target.setGuid(((BaseResponse) result).getKey());
        // target is marked as an invite only when flag is 0.
        target.setInvite(flag == 0);
        target.setType(permission);
        ((BaseResponse) result).setObj(target);

        if (result == null) {
            return null;
        }

        BaseResponse resultResponse = (BaseResponse) result;
        if (resultResponse.getCode() == 401) {
            api.refreshToken();
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("token", api.token));
            // The conditional rebuilds the same emails value as the first send.
            nameValuePairs.add(new BasicNameValuePair("emails", TextUtils.isEmpty(emails) ? memberId + "|" + permission + "|1" : emails + "|" + permission + "|0"));
            nameValuePairs.add(new BasicNameValuePair("org_id", orgId + ""));
            nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

            responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
            result = BaseResponse.create(responseData, "guid");
            if (result == null) return null;
            // Retries update only the guid; the invite state and type stay as set after the first
            // reply.
            target.setGuid(((BaseResponse) result).getKey());
            ((BaseResponse) result).setObj(target);
        }

        resultResponse = (BaseResponse) result;
        // A 401 after the refresh leads to reLogin, and a false return ends the task with null.
        if (resultResponse.getCode() == 401) {
            if (!DensityUtil.reLogin(context)) return null;
            
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("token", api.token));

            nameValuePairs.add(new BasicNameValuePair("emails", TextUtils.isEmpty(emails) ? memberId + "|" + permission + "|1" : emails + "|" + permission + "|0"));
            nameValuePairs.add(new BasicNameValuePair("org_id", orgId + ""));
            nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

            responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);

            result = BaseResponse.create(responseData, "guid");
            if (result == null) return null;
            target.setGuid(((BaseResponse) result).getKey());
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

        // With a null listener, target is still changed but nobody is told.
        if (listener != null) {
            listener.onResult(102, o, -1);
        }
    }
}
