package com.velvovik.library.data;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Token grant reply (password, exchange_token, refresh_token grants and /1/account/check_oauth):
 * access_token, refresh_token, member_id. Also stands for the login results that
 * callers named LoginResult, LoginResponse, ResponseData, AuthResultData and LoginData.
 */
public class OAuthData extends BaseResponse {
    private String token;
    private String refreshToken;
    private int accountId;

    /**
     * Returns null when "response" is not a JSON object. On codes other than 200 only the error
     * fields are set.
     */
    public static OAuthData create(Bundle bundle) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (json == null) {
            return null;
        }

        OAuthData data = new OAuthData();
        data.fill(bundle.getInt("code"), json);
        if (data.getCode() == 200) {
            data.token = json.optString("access_token");
            data.refreshToken = json.optString("refresh_token");
            data.accountId = json.optInt("member_id");
        }
        return data;
    }

    public static OAuthData parse(Bundle bundle) {
        return create(bundle);
    }

    public String getToken() {
        return token;
    }

    public String getAccessToken() {
        return getToken();
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSessionKey() {
        return getRefreshToken();
    }

    public int getAccountId() {
        return accountId;
    }

    public String getErrorMessage() {
        return getErrorMsg();
    }
}
