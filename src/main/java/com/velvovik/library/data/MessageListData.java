package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Message-center items of /1/updates/popup (type updates) and /1/updates/ls_newer:
 * {"list":[MessageData], "dateline": newest dateline}.
 */
public class MessageListData extends BaseResponse {
    private ArrayList<MessageData> list;
    private long newDateline;

    /**
     * Returns null when "response" is not a JSON object. On 200 the list is never null; on other
     * codes only the error fields are set.
     */
    public static MessageListData create(Bundle bundle) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (json == null) {
            return null;
        }

        MessageListData data = new MessageListData();
        data.fill(bundle.getInt("code"), json);
        if (data.getCode() == 200) {
            data.newDateline = json.optLong("dateline");
            data.list = new ArrayList<MessageData>();
            JSONArray arr = json.optJSONArray("list");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    MessageData message = MessageData.create(arr.optJSONObject(i));
                    if (message != null) {
                        data.list.add(message);
                    }
                }
            }
        }
        return data;
    }

    public ArrayList<MessageData> getList() {
        return list;
    }

    public long getNewDateline() {
        return newDateline;
    }
}
