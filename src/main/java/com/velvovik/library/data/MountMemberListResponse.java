/*
 * Parses a member list from a Bundle with an int "code" and a JSON text "response", returning null
 * when that text is absent or not a JSON object. Whenever a response is returned, members is
 * non-null: filled on code 200, empty otherwise, with no error fields read.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MountMemberListResponse extends BaseResponse {
    private ArrayList<MountMemberInfo> members;

    public static MountMemberListResponse fromBundle(Bundle data) {
        JSONObject jsonResponse = null;
        try {
            jsonResponse = new JSONObject(data.getString("response"));
        } catch (Exception e) {
        }

        if (jsonResponse == null) {
            return null;
        }

        MountMemberListResponse response = new MountMemberListResponse();

        int code = data.getInt("code");
        response.setCode(code);

        if (code == 200) {
            JSONArray array = jsonResponse.optJSONArray("list");
            ArrayList<MountMemberInfo> members = new ArrayList<MountMemberInfo>();

            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    // MountMemberInfo.fromJson returns null for non-object entries, which are
                    // skipped. Example: a list [{...}, 7] yields one member.
                    MountMemberInfo member = MountMemberInfo.fromJson(array.optJSONObject(i));
                    if (member != null) {
                        members.add(member);
                    }
                }
            }

            response.setMembers(members);
        } else {
            response.setMembers(new ArrayList<MountMemberInfo>());
        }

        return response;
    }

    public ArrayList<MountMemberInfo> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<MountMemberInfo> members) {
        this.members = members;
    }

}
