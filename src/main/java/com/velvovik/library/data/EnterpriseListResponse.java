/*
 * Parses an enterprise list from a Bundle holding an int "code" and a JSON text "response",
 * returning null when that text is absent or not a JSON object. Only code 200 fills entities, one
 * EnterpriseInfo per element of "list".
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterpriseListResponse extends BaseResponse {
    private ArrayList<EnterpriseInfo> entities;


    public static EnterpriseListResponse fromBundle(Bundle data) {
        JSONObject jsonResponse = null;
        try {
            jsonResponse = new JSONObject(data.getString("response"));
        } catch (Exception e) {
        }

        if (jsonResponse == null) {
            return null;
        }

        EnterpriseListResponse response = new EnterpriseListResponse();

        // A missing "code" reads as 0 and so takes the non-200 path.
        int code = data.getInt("code");
        response.setCode(code);

        // For any other code entities stays null and no error fields are read; a 200 reply without
        // "list" gives an empty list instead.
        if (code == 200) {
            JSONArray arr = jsonResponse.optJSONArray("list");
            if (arr != null) {
                ArrayList<EnterpriseInfo> entities = new ArrayList<EnterpriseInfo>();
                for (int i = 0; i < arr.length(); ++i) {
                    EnterpriseInfo entity = EnterpriseInfo.fromJson(arr.optJSONObject(i));
                    if (entity != null) {
                        entities.add(entity);
                    }
                }
                response.setEntities(entities);
            } else {
                response.setEntities(new ArrayList<EnterpriseInfo>());
            }
        }

        return response;
    }

    public ArrayList<EnterpriseInfo> getEntities() {
        return this.entities;
    }

    public void setEntities(ArrayList<EnterpriseInfo> entities) {
        this.entities = entities;
    }

}
