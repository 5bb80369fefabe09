package com.velvovik.library.data;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * The signed-in account, from /1/account/info: member_id, member_name, email, photourl.
 */
public class AccountInfoData extends BaseResponse {
    private int memberId;
    private String memberName;
    private String email;
    private String photourl;

    /**
     * Returns null when "response" is not a JSON object. On codes other than 200 only the error
     * fields are set.
     */
    public static AccountInfoData create(Bundle bundle) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (json == null) {
            return null;
        }

        AccountInfoData data = new AccountInfoData();
        data.fill(bundle.getInt("code"), json);
        if (data.getCode() == 200) {
            data.memberId = json.optInt("member_id");
            data.memberName = json.optString("member_name");
            data.email = json.optString("email");
            data.photourl = json.optString("photourl");
        }
        return data;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotourl() {
        return photourl;
    }
}
