package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of the chat server's get-message: {"list":[TaskData JSON]}, oldest first.
 */
public class ChatMessageResponse extends BaseResponse {
    private ArrayList<TaskData> messages;

    /**
     * Returns null when "response" is not a JSON object. On 200 the list is never null. A 401
     * keeps that code; any other failure carrying an error_code (e.g. 40101, 40102, 40310) takes
     * it as its code, which is what ChatSocketManager compares.
     */
    public static ChatMessageResponse parse(Bundle bundle) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (json == null) {
            return null;
        }

        ChatMessageResponse data = new ChatMessageResponse();
        data.fill(bundle.getInt("code"), json);
        if (data.getCode() == 200) {
            data.messages = new ArrayList<TaskData>();
            JSONArray arr = json.optJSONArray("list");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    TaskData message = TaskData.fromJson(arr.optJSONObject(i));
                    if (message != null) {
                        data.messages.add(message);
                    }
                }
            }
        } else if (data.getCode() != 401 && data.getErrorCode() != 0) {
            data.setCode(data.getErrorCode());
        }
        return data;
    }

    public ArrayList<TaskData> getMessages() {
        return messages;
    }
}
