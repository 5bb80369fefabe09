package com.velvovik.library.data;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Reply of /1/team/quit and /1/team/destroy for one library (org): status and error only.
 */
public class TeamResponse extends BaseResponse {

    /**
     * Returns null when "response" is not a JSON object. The reply names no library, so orgId is
     * not needed to read it.
     */
    public static TeamResponse parse(Bundle bundle, int orgId) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (json == null) {
            return null;
        }

        TeamResponse data = new TeamResponse();
        data.fill(bundle.getInt("code"), json);
        return data;
    }
}
