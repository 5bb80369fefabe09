/*
 * Holds one enterprise record read from JSON, with its roles kept as raw JSON text and, only when
 * built through the six-argument constructor, as a parsed list of OrgRole. fromJson copies each
 * key through the setters, turning missing keys into 0 or an empty string. setRolesJson stores
 * text only and leaves roles untouched. equals and hashCode use the same six scalar fields and
 * ignore the parsed list.
 */
package com.velvovik.library.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseInfo {
    private int entId;
    private String property;
    private String addtime;
    private int addDateline;
    private String entName;
    /**
     * Null when rolesJson is empty or is not a JSON array, and also for objects built by fromJson
     * or the no-argument constructor, since only the six-argument constructor parses.
     */
    private ArrayList<OrgRole> roles;
    private String rolesJson;



    public EnterpriseInfo() {
    }

    public EnterpriseInfo(int entId, String entName, String property, String addtime, int addDateline, String rolesJson) {
        this.entId = entId;
        this.property = property;
        this.addtime = addtime;
        this.addDateline = addDateline;
        this.entName = entName;
        this.rolesJson = rolesJson;
        this.roles = parseRoles(rolesJson);
    }

    public static EnterpriseInfo fromJson(JSONObject jsonResponse) {
        EnterpriseInfo de = new EnterpriseInfo();
        de.setEntId(jsonResponse.optInt("ent_id"));
        de.setEntName(jsonResponse.optString("ent_name"));
        de.setAddDateline(jsonResponse.optInt("add_dateline"));
        de.setAddtime(jsonResponse.optString("addtime"));
        de.setProperty(jsonResponse.optString("property"));
        de.setRolesJson(jsonResponse.optString("roles"));
        return de;
    }

    /**
     * Turns JSON array text into OrgRole objects, one per element. Example: null or "" returns
     * null, "[]" returns an empty list, and "[{\"id\":3}]" returns one role with roleId 3. Text
     * that is not an array makes the JSONArray constructor throw before the list exists, so the
     * result is null.
     */
    private ArrayList<OrgRole> parseRoles(String rolesJson) {
        ArrayList<OrgRole> roles = null;

        if (!TextUtils.isEmpty(rolesJson)) {
            try {
                JSONArray arr = new JSONArray(rolesJson);
                roles = new ArrayList<OrgRole>();
                for (int i = 0; i < arr.length(); ++i) {
                    OrgRole role = OrgRole.fromJson(arr.optJSONObject(i));
                    if (role != null) {
                        roles.add(role);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return roles;
    }

    public int getEntId() {
        return this.entId;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getProperty() {
        return this.property;
    }

    public void setAddDateline(int addDateline) {
        this.addDateline = addDateline;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getAddtime() {
        return this.addtime;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public int getAddDateline() {
        return this.addDateline;
    }

    public void setRolesJson(String rolesJson) {
        this.rolesJson = rolesJson;
    }

    public String getEntName() {
        return this.entName;
    }

    public String getRolesJson() {
        return this.rolesJson;
    }

    public ArrayList<OrgRole> getRoles() {
        return this.roles;
    }

    /**
     * Equal when entId, addDateline, addtime, entName, property and rolesJson all match, with two
     * nulls counting as a match; hashCode folds the same six fields, so a field added to one must
     * be added to the other.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EnterpriseInfo)) {
            return false;
        }
        EnterpriseInfo that = (EnterpriseInfo) o;
        if (entId != that.entId) {
            return false;
        }
        if (addDateline != that.addDateline) {
            return false;
        }
        if (addtime != null ? !addtime.equals(that.addtime) : that.addtime != null) {
            return false;
        }
        if (entName != null ? !entName.equals(that.entName) : that.entName != null) {
            return false;
        }
        if (property != null ? !property.equals(that.property) : that.property != null) {
            return false;
        }
        if (rolesJson != null ? !rolesJson.equals(that.rolesJson) : that.rolesJson != null) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Each step multiplies by 31 and adds the next field, a null string counting as 0.
        // Example: entId 5, every string null and addDateline 0 give 5 × 31^5 = 143145755.
        int result = entId;
        result = 31 * result + (property != null ? property.hashCode() : 0);
        result = 31 * result + (addtime != null ? addtime.hashCode() : 0);
        result = 31 * result + addDateline;
        result = 31 * result + (entName != null ? entName.hashCode() : 0);
        result = 31 * result + (rolesJson != null ? rolesJson.hashCode() : 0);
        return result;
    }
}// end class EnterpriseInfo
