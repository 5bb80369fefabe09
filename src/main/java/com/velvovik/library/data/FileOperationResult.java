/*
 * Parses a request result, delivered in a Bundle as an int "code" and a JSON string "response",
 * into a FileOperationResult. Only fromBundle fills it, and which fields it fills depends on
 * whether code is 200.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import org.json.JSONObject;

public class FileOperationResult {

    private int code;
    private int errorCode;
    private String errorMsg;
    private int state;
    private String hash;
    private int version;
    private String server;
    private String localPath;
    private int sourceId;

    /**
     * Returns null when "response" cannot be parsed as a JSON object, because the exception is
     * swallowed and dataJSON stays null; in that case the code is never read. With code 200 it
     * sets the success fields plus the caller's sourceId and localPath, and errorCode stays 0.
     * With any other code it reads only errorCode and errorMsg, so hash, server and localPath stay
     * null.
     */
    public static FileOperationResult fromBundle(Bundle bundle, int sourceId, String localPath) {

        JSONObject dataJSON = null;

        try {
            dataJSON = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (dataJSON == null) {
            return null;
        }

        FileOperationResult result = new FileOperationResult();

        int code = bundle.getInt("code");//错误状态

        result.setCode(code);

        if (code == 200) {
            result.setState(dataJSON.optInt("state"));
            result.setHash(dataJSON.optString("hash"));
            result.setVersion(dataJSON.optInt("version"));
            result.setServer(dataJSON.optString("server"));
            result.setSourceId(sourceId);
            result.setLocalPath(localPath);
        } else {
            result.setErrorCode(dataJSON.optInt("error_code"));
            result.setErrorMsg(dataJSON.optString("error_msg"));
        }

        return result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorMsg(String error_msg) {
        this.errorMsg = error_msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorCode(int error_code) {
        this.errorCode = error_code;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getHash() {
        return hash;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServer() {
        return server;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Shows only code, errorCode, errorMsg and version; state, hash, server, localPath and
     * sourceId do not appear.
     */
    @Override
    public String toString() {

        return "FileOperationData [" + "code=" + code + ", error_code=" + errorCode
                + ", error_msg=" + errorMsg + ", version=" + version + "]";
    }

}
