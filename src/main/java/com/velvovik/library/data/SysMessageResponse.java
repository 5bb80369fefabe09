/*
 * Builds a list of system notices from a Bundle holding a response string and a status code, along
 * with the dateline the reply carries.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysMessageResponse extends BaseResponse {

    private long dateline;
    private ArrayList<SysMessage> messages;

    /**
     * Returns null when the response is missing or not a JSON object. The code is stored but not
     * checked, so the list and dateline are read whatever its value.
     */
    public static SysMessageResponse parse(Bundle bundle){
        JSONObject responseObj = null;
        try {
            responseObj = new JSONObject(bundle.getString("response"));
        } catch (Exception ignored) {
        }

        SysMessageResponse data = null;
        if (responseObj != null){
            data = new SysMessageResponse();
            data.setCode(bundle.getInt("code"));
            data.setDateline(responseObj.optLong("dateline"));

            JSONArray sysMsgArr = responseObj.optJSONArray("sysmsg");
            // Null entries from SysMessage.parse are skipped, and a missing sysmsg array yields an
            // empty list, so messages is never null in a returned object.
            if (sysMsgArr != null) {
                ArrayList<SysMessage> tmpList = new ArrayList<SysMessage>();
                for (int i = 0; i < sysMsgArr.length(); i++) {
                    SysMessage sysMessage = SysMessage.parse(sysMsgArr.optJSONObject(i));
                    if (sysMessage != null) {
                        tmpList.add(sysMessage);
                    }
                }
                data.setMessages(tmpList);
            }else {
                data.setMessages(new ArrayList<SysMessage>());
            }
        }
        return data;
    }

    public ArrayList<SysMessage> getMessages() {
        return messages;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setMessages(ArrayList<SysMessage> messages) {
        this.messages = messages;
    }

    public long getDateline() {
        return dateline;
    }
}
