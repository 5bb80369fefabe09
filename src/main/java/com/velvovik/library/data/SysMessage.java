/*
 * Parses one system notice: a type, a time, text and an organisation id nested under
 * property.params.
 */
package com.velvovik.library.data;

import org.json.JSONObject;

public class SysMessage {
    private int type;
    private long dateline;
    private String text;
    private int orgId;

    /**
     * Returns null for a null object; array elements that are not objects arrive here as null and
     * SysMessageResponse drops them.
     */
    public static SysMessage parse(JSONObject jsonObject){
        if (jsonObject == null){
            return null;
        }

        SysMessage sysMessage = new SysMessage();
        sysMessage.setType(jsonObject.optInt("type"));
        sysMessage.setDateline(jsonObject.optLong("dateline"));
        sysMessage.setText(jsonObject.optString("text"));

        try {
            // If property or params is missing, optJSONObject yields null and the chained call
            // throws; the catch then leaves orgId at 0, the same as a missing org_id.
            int orgId = jsonObject.optJSONObject("property").optJSONObject("params").optInt("org_id");
            sysMessage.setOrgId(orgId);
        } catch (Exception ignored) {
        }

        return sysMessage;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getOrgId() {
        return orgId;
    }
}
