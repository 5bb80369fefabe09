/*
 * Turns a Bundle with an int "code" and a JSON text "response" into a TokenResponse, filling token
 * and time on code 200 and error_code and error_msg otherwise.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * token 请求的服务器返回
 */
public class TokenResponse extends BaseResponse {
    private String token;
    private long time;

    public TokenResponse() {

    }


    /**
     * 解析
     *
     * @param data 含 code 与 response 的结果
     * @return response 无法解析时为 null
     */
    public static TokenResponse parse(Bundle data) {
        JSONObject jsonResponse = null;
        try {
            jsonResponse = new JSONObject(data.getString("response"));
        } catch (Exception e) {
        }

        if (jsonResponse == null) {
            return null;
        }


        // A missing "code" reads as 0 from Bundle.getInt and takes the error branch.
        int code = data.getInt("code");

        TokenResponse response = new TokenResponse();
        response.setCode(code);

        if (code == 200) {
            // Missing keys give time 0 and an empty token rather than null, so a 200 reply without
            // a token still parses.
            long time = jsonResponse.optLong("time");
            String token = jsonResponse.optString("token");
            response.setTime(time);
            response.setToken(token);
        } else {
            int errorCode = jsonResponse.optInt("error_code");
            String errorMsg = jsonResponse.optString("error_msg");
            response.setErrorCode(errorCode);
            response.setErrorMsg(errorMsg);
        }

        return response;
    }

    public String getToken() {
        return token;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }
}// end class TokenResponse
