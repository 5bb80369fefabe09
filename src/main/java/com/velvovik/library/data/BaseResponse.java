package com.velvovik.library.data;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Result of one request made with NetConnection.sendRequest2, whose Bundle holds the HTTP status
 * under "code" and the body under "response". A body that is not a JSON object gives null.
 */
public class BaseResponse {
    protected int code;
    protected int error_code;
    protected String error_msg;
    private Object obj;
    private String key;

    public static BaseResponse create(Bundle bundle) {
        return create(bundle, (String) null);
    }

    /**
     * On 200 the value of keyField in the body (e.g. "guid") is kept as the key.
     */
    public static BaseResponse create(Bundle bundle, String keyField) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (json == null) {
            return null;
        }

        BaseResponse response = new BaseResponse();
        response.fill(bundle.getInt("code"), json);
        if (response.getCode() == 200 && keyField != null) {
            response.setKey(json.optString(keyField));
        }
        return response;
    }

    /**
     * The same as create(Bundle), with obj attached to the result.
     */
    public static BaseResponse create(Bundle bundle, Object obj) {
        BaseResponse response = create(bundle);
        if (response != null) {
            response.setObj(obj);
        }
        return response;
    }

    /**
     * Stores the status and, when it is not 200, the error fields of the body.
     */
    void fill(int code, JSONObject json) {
        setCode(code);
        if (code != 200) {
            setErrorCode(json.optInt("error_code"));
            setErrorMsg(json.optString("error_msg"));
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return error_code;
    }

    public void setErrorCode(int errorCode) {
        this.error_code = errorCode;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public void setErrorMsg(String errorMsg) {
        this.error_msg = errorMsg;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
