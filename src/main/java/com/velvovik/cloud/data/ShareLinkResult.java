/*
 * Builds a share-link result from a response bundle, keeping the caller's mount id and FileInfo
 * next to the link on success.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.FileInfo;

import org.json.JSONObject;

public class ShareLinkResult extends BaseResponse {

    private int mountId;
    private String link;
    private FileInfo fileData;

    /**
     * Returns null when the body isn't a JSON object, whatever the code. Otherwise the code is
     * always set: a 200 fills the link, mount id and file, while any other code fills only the
     * error fields, leaving link null and mount id 0.
     */
    public static ShareLinkResult parse(Bundle resultData, int mountId, FileInfo fileData) {
        ShareLinkResult result = null;

        JSONObject jo = null;
        try {
            jo = new JSONObject(resultData.getString("response"));
        } catch (Exception e) {
        }

        if (jo != null) {
            result = new ShareLinkResult();
            int code = resultData.getInt("code");
            result.setCode(code);
            if (code == 200) {
                result.mountId = mountId;
                result.link = jo.optString("link");
                result.fileData = fileData;
            } else {
                result.setErrorMsg(jo.optString("error_msg"));
                result.setErrorCode(jo.optInt("error_code"));
            }
        }

        return result;
    }

    public int getMountId() {
        return mountId;
    }

    public String getLink() {
        return link;
    }

    public FileInfo getFileData() {
        return fileData;
    }
}
