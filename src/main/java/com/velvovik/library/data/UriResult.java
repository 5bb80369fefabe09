/*
 * Parses a Bundle holding an int "code" and a JSON "response" into an array of URI strings, and
 * fills BaseResponse's error fields when the code is not 200.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

public class UriResult extends BaseResponse {

    private String[] uris;

    public UriResult(Bundle bundle) {

        JSONObject dataJSON = null;
        int code = bundle.getInt("code");

        // The code is stored before parsing, so it is kept even when "response" is not valid JSON
        // and nothing else is set.
        setCode(code);

        try {
            dataJSON = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (dataJSON != null) {
            if (code == 200) {
                // "uris" takes priority, and "urls" is read only when "uris" is absent or not an
                // array. If neither exists, getUris returns null rather than an empty array.
                if (dataJSON.optJSONArray("uris") != null) {
                    JSONArray array = dataJSON.optJSONArray("uris");
                    String[] uris = new String[array.length()];

                    for (int i = 0; i < array.length(); i++) {
                        uris[i] = array.optString(i);
                    }
                    this.uris = uris;
                } else if (dataJSON.optJSONArray("urls") != null) {

                    JSONArray array = dataJSON.optJSONArray("urls");
                    String[] uris = new String[array.length()];

                    for (int i = 0; i < array.length(); i++) {
                        uris[i] = array.optString(i);
                    }
                    this.uris = uris;
                }
            } else {
                setErrorCode(dataJSON.optInt("error_code"));
                setErrorMsg(dataJSON.optString("error_msg"));
            }
        }

    }

    public String[] getUris() {
        return uris;
    }

}
