/*
 * Turns a raw response bundle with "code" and "response" entries into file metadata. A 200
 * response yields a PermissionSet and a full path, taken from the caller if given and otherwise
 * from the JSON. Any other code copies error_code and error_msg instead. The caller's mount id,
 * type, mode and extra are stored whatever the outcome.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.PermissionSet;

import org.json.JSONObject;

public class FileInfoResult extends BaseResponse {

    private int mountId;
    private String fullpath;
    private int type;
    private int mode;
    private Object extra;
    private PermissionSet meta;

    public FileInfoResult(Bundle resultData, int mountId, String fullpath, int type, int mode, Object extra) {
        JSONObject jo = null;

        int reponseCode = resultData.getInt("code");
        this.setCode(reponseCode);

        // A missing or malformed body leaves jo null, so only the code is set and meta and
        // fullpath stay null.
        try {
            jo = new JSONObject(resultData.getString("response"));
        } catch (Exception e) {
        }

        if (jo != null) {
            if (reponseCode == 200) {
                this.meta = PermissionSet.fromJson(jo);
                if (fullpath == null) {
                    this.fullpath = jo.optString("fullpath");
                } else {
                    this.fullpath = fullpath;
                }
            } else {
                this.setErrorCode(jo.optInt("error_code"));
                this.setErrorMsg(jo.optString("error_msg"));
            }
        }

        this.mountId = mountId;
        this.type = type;
        this.mode = mode;
        this.extra = extra;
    }

    /**
     * For example, a type 1 path "docs" comes back as "docs/", while an empty or null path is
     * returned unchanged.
     */
    public String getFullPath() {
        // type 1 paths get a trailing slash
        if (this.type == 1 && !TextUtils.isEmpty(this.fullpath) && !this.fullpath.endsWith("/")) {
            return this.fullpath + "/";
        } else {
            return this.fullpath;
        }
    }

    public int getMountId() {
        return mountId;
    }

    public int getType() {
        return type;
    }

    public int getMode() {
        return mode;
    }

    public Object getExtra() {
        return extra;
    }

    public PermissionSet getMeta() {
        return meta;
    }
}
