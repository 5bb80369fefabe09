/*
 * Builds a UrlResult from a result Bundle, but only once the JSON "response" string has parsed.
 * Code 200 then fills url and info and tags the result with the caller-supplied position. Any
 * other code copies error_code and error_msg into the BaseResponse fields, so an error result
 * keeps position 0.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * 获取网址的结果
 */
public class UrlResult extends BaseResponse {

    private String url;
    private String info;
    private int position;

    public static UrlResult fromBundle(Bundle bundle, int position) {
        UrlResult reslult = null;

        JSONObject jsonObject = null;
        String msg = "";

        try {
            msg = bundle.getString("response");
            jsonObject = new JSONObject(msg);

        } catch (Exception e) {
        }

        // No object exists before parsing succeeds; a missing or malformed response yields null.
        if (jsonObject == null) return null;
        reslult = new UrlResult();
        int code = bundle.getInt("code");
        reslult.setCode(code);
        if (code == 200) {
            // optString returns an empty string for an absent key, so url and info are never null
            // on the success path.
            reslult.setInfo(jsonObject.optString("info"));
            reslult.setUrl(jsonObject.optString("url"));
            reslult.setPosition(position);
        } else {
            reslult.setErrorCode(jsonObject.optInt("error_code"));
            reslult.setErrorMsg(jsonObject.optString("error_msg"));
        }

        return reslult;
    }

    public String getUrl() {
        return url;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getPosition() {
        return position;
    }
}
