package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * App update offered by the update server (GET /update/app): name, filename, filehash, url. Code
 * 200 means a new version, 304 none.
 */
public class UserInfo extends BaseResponse {
    private String name;
    private String fileName;
    private String fileHash;
    private String url;

    public UserInfo() {
    }

    /**
     * Returns null when json is not a JSON object.
     */
    public static UserInfo parse(String json) {
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
        }

        if (object == null) {
            return null;
        }

        UserInfo info = new UserInfo();
        info.name = object.optString("name");
        info.fileName = object.optString("filename");
        info.fileHash = object.optString("filehash");
        info.url = object.optString("url");
        return info;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getUrl() {
        return url;
    }
}
