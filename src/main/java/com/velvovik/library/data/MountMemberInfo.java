/*
 * Describes one member's standing in a mount: identity, organisation details, storage counters and
 * a permission string with its parsed PermissionSet. Two parsers fill it: fromBundle reads a whole
 * server reply with its status code and error fields, while fromJson reads a single list entry and
 * fills a wider set of fields, including entId, property and permissions. equals and hashCode
 * cover the same seventeen fields; fields such as memberEmail, memberId, orgRank, allowNotify,
 * locked and enabled are left out of both.
 */
package com.velvovik.library.data;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

public class MountMemberInfo extends BaseResponse {
    private int mountId;
    private String memberName;
    /**
     * Starts empty, and both parsers store "" for a missing key, so it stays non-null unless a
     * caller sets null.
     */
    private String memberEmail = "";
    private int memberId;
    /**
     * Starts at -1, which survives only when no parser or setter writes it; both parsers store
     * optInt's 0 for a missing "member_type".
     */
    private int memberType = -1;
    private int orgId;
    private int entId;
    /**
     * fromJson fills this from the "member_count" key, defaulting to 0.
     */
    private int orgRank;
    private String orgName;
    /**
     * The four size counters are read with optLong, so a missing key gives 0.
     */
    private long sizeUse;
    private long sizeTotal;
    private long sizeOrgUse;
    private long sizeOrgTotal;
    private String orgLogoUrl;
    private String orgDescription;
    private boolean orgFind;
    private boolean superAdmin;
    private boolean allowNotify;
    private String property; // 权限
    /**
     * enabled and locked change only through their setters; neither parser reads them.
     */
    private boolean enabled;
    /**
     * Derived from property; stays null after fromBundle, which never reads a property, and can
     * lag behind property after setProperty is called with false.
     */
    private PermissionSet permissions;
    private int orgType;
    private long addDateline;
    private boolean locked;
    private String orgDomain = "";

    public MountMemberInfo() {

    }

    /**
     * Takes every field a caller supplies at once and parses permissions from property
     * immediately; memberId stays 0 and memberEmail stays empty.
     */
    public MountMemberInfo(int mountId, String memberName, int orgId, int entId, String orgName, long sizeUse, long sizeTotal, long sizeOrgUse, long sizeOrgTotal, String orgLogoUrl, String orgDescription, boolean orgFind, int type, String property, int orgType, long addDateline, boolean allowNotify) {
        this.mountId = mountId;
        this.memberName = memberName;
        this.orgId = orgId;
        this.entId = entId;
        this.orgName = orgName;
        this.sizeUse = sizeUse;
        this.sizeTotal = sizeTotal;
        this.sizeOrgUse = sizeOrgUse;
        this.sizeOrgTotal = sizeOrgTotal;
        this.orgDescription = orgDescription;
        this.orgLogoUrl = orgLogoUrl;
        this.orgFind = orgFind;
        this.memberType = type;
        this.property = property;
        this.permissions = PermissionSet.fromProperty(property);
        this.orgType = orgType;
        this.addDateline = addDateline;
        this.allowNotify = allowNotify;
    }

    /**
     * Returns null when "response" is missing or not a JSON object. With code 200 it copies the
     * member fields but leaves entId, orgRank, property, permissions, orgType, addDateline and
     * allowNotify at their defaults; any other code, including 0 for a missing "code", copies
     * error_code and error_msg instead.
     */
    public static MountMemberInfo fromBundle(Bundle data) {
        JSONObject jsonResponse = null;
        try {
            jsonResponse = new JSONObject(data.getString("response"));
        } catch (Exception e) {
        }

        if (jsonResponse == null) {
            return null;
        }

        MountMemberInfo member = new MountMemberInfo();
        int code = data.getInt("code");
        member.setCode(code);
        if (code == 200) {
            member.setMountId(jsonResponse.optInt("mount_id"));
            member.setMemberName(jsonResponse.optString("member_name"));
            member.setMemberEmail(jsonResponse.optString("member_email"));
            member.setMemberId(jsonResponse.optInt("member_id"));
            member.setMemberType(jsonResponse.optInt("member_type"));
            member.setOrgId(jsonResponse.optInt("org_id"));
            member.setOrgName(jsonResponse.optString("org_name"));
            member.setSizeOrgUse(jsonResponse.optLong("size_org_use"));
            member.setSizeOrgTotal(jsonResponse.optLong("size_org_total"));
            member.setOrgLogoUrl(jsonResponse.optString("org_logo_url"));
            member.setSizeUse(jsonResponse.optLong("size_use"));
            member.setSizeTotal(jsonResponse.optLong("size_total"));
            member.setOrgDescription(jsonResponse.optString("org_description"));
            // Only a value that reads as 1 sets the flag; 0, other numbers and a missing key all
            // give false.
            member.setOrgFind(jsonResponse.optInt("org_find") == 1);
        } else {
            member.setErrorCode(jsonResponse.optInt("error_code"));
            member.setErrorMsg(jsonResponse.optString("error_msg"));
        }
        return member;
    }

    /**
     * Returns null for a null object, which lets the list parser skip array entries that are not
     * JSON objects.
     */
    public static MountMemberInfo fromJson(JSONObject jsonResponse) {
        if (jsonResponse == null) {
            return null;
        }

        MountMemberInfo member = new MountMemberInfo();
        member.setMountId(jsonResponse.optInt("mount_id"));
        member.setMemberName(jsonResponse.optString("member_name"));
        member.setMemberEmail(jsonResponse.optString("member_email"));
        member.setMemberId(jsonResponse.optInt("member_id"));
        member.setMemberType(jsonResponse.optInt("member_type"));
        member.setOrgId(jsonResponse.optInt("org_id"));
        member.setEntId(jsonResponse.optInt("ent_id"));
        member.setOrgName(jsonResponse.optString("org_name"));
        member.setSizeOrgUse(jsonResponse.optLong("size_org_use"));
        member.setSizeOrgTotal(jsonResponse.optLong("size_org_total"));
        member.setOrgLogoUrl(jsonResponse.optString("org_logo_url"));
        member.setSizeUse(jsonResponse.optLong("size_use"));
        member.setSizeTotal(jsonResponse.optLong("size_total"));
        member.setOrgDescription(jsonResponse.optString("org_description"));
        member.setOrgFind(jsonResponse.optInt("org_find") == 1);
        member.setOrgRank(jsonResponse.optInt("member_count", 0));
        // Passing false stores the text without parsing; permissions is built once, after all
        // fields are set, a few lines below.
        member.setProperty(jsonResponse.optString("property"), false);
        member.setOrgType(jsonResponse.optInt("org_type"));
        member.setAddDateline(jsonResponse.optLong("add_dateline"));
        // Same rule as org_find: only 1 means true.
        member.setAllowNotify(jsonResponse.optInt("st_allow_notify") == 1);
        // fromProperty receives the stored text, which optString makes "" rather than null when
        // the key is missing.
        member.permissions = PermissionSet.fromProperty(member.getProperty());
        return member;
    }

    /**
     * Uses getClass, so an instance of a subclass never equals a plain MountMemberInfo. Strings
     * compare with two nulls as equal, except orgDescription and orgLogoUrl, where null and ""
     * count as the same empty value.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        MountMemberInfo that = (MountMemberInfo) o;
        if (mountId != that.mountId) {
            return false;
        }
        if (addDateline != that.addDateline) {
            return false;
        }
        if (entId != that.entId) {
            return false;
        }
        if (orgId != that.orgId) {
            return false;
        }
        if (orgFind != that.orgFind) {
            return false;
        }
        if (sizeOrgTotal != that.sizeOrgTotal) {
            return false;
        }
        if (orgType != that.orgType) {
            return false;
        }
        if (sizeOrgUse != that.sizeOrgUse) {
            return false;
        }
        if (sizeTotal != that.sizeTotal) {
            return false;
        }
        if (memberType != that.memberType) {
            return false;
        }
        if (sizeUse != that.sizeUse) {
            return false;
        }
        // Relies on PermissionSet's own equals, while hashCode below uses its hashCode, so those
        // two must agree.
        if (permissions != null ? !permissions.equals(that.permissions) : that.permissions != null) {
            return false;
        }
        if (memberName != null ? !memberName.equals(that.memberName) : that.memberName != null) {
            return false;
        }
        // TextUtils.isEmpty treats null and "" alike; hashCode stays consistent because
        // "".hashCode() is 0, the same as the null case.
        if (!TextUtils.isEmpty(orgDescription) ? !orgDescription.equals(that.orgDescription) : !TextUtils.isEmpty(that.orgDescription)) {
            return false;
        }
        if (!TextUtils.isEmpty(orgLogoUrl) ? !orgLogoUrl.equals(that.orgLogoUrl) : !TextUtils.isEmpty(that.orgLogoUrl)) {
            return false;
        }
        if (orgName != null ? !orgName.equals(that.orgName) : that.orgName != null) {
            return false;
        }
        if (property != null ? !property.equals(that.property) : that.property != null) {
            return false;
        }
        return true;
    }

    /**
     * Folds the same fields as equals with the multiply-by-31 pattern; a field added to one must
     * be added to the other.
     */
    public int hashCode() {
        int result = mountId;
        result = 31 * result + (memberName != null ? memberName.hashCode() : 0);
        result = 31 * result + memberType;
        result = 31 * result + orgId;
        result = 31 * result + entId;
        // Long fields fold into an int by XOR-ing the high word into the low one, since >>> binds
        // tighter than ^. Example: sizeUse 4294967301 (2^32 + 5) gives 5 ^ 1 = 4.
        result = 31 * result + (int) (sizeUse ^ sizeUse >>> 32);
        result = 31 * result + (int) (sizeTotal ^ sizeTotal >>> 32);
        result = 31 * result + (orgName != null ? orgName.hashCode() : 0);
        result = 31 * result + (int) (sizeOrgUse ^ sizeOrgUse >>> 32);
        result = 31 * result + (int) (sizeOrgTotal ^ sizeOrgTotal >>> 32);
        result = 31 * result + (orgLogoUrl != null ? orgLogoUrl.hashCode() : 0);
        result = 31 * result + (orgDescription != null ? orgDescription.hashCode() : 0);
        result = 31 * result + (orgFind ? 1 : 0);
        result = 31 * result + (property != null ? property.hashCode() : 0);
        result = 31 * result + (int) (addDateline ^ addDateline >>> 32);
        result = 31 * result + orgType;
        result = 31 * result + (permissions != null ? permissions.hashCode() : 0);
        return result;
    }

    public void setOrgRank(int orgRank) {
        this.orgRank = orgRank;
    }

    public void setAddDateline(long addDateline) {
        this.addDateline = addDateline;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }

    /**
     * With false only the text changes and permissions keeps its earlier value, so the two can
     * disagree until permissions is rebuilt; true reparses at once.
     */
    public void setProperty(String property, boolean shouldCheckPermissions) {
        this.property = property;
        if (shouldCheckPermissions) {
            this.permissions = PermissionSet.fromProperty(property);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getProperty() {
        return this.property;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public void setSizeOrgTotal(long sizeOrgTotal) {
        this.sizeOrgTotal = sizeOrgTotal;
    }

    public void setOrgLogoUrl(String orgLogoUrl) {
        this.orgLogoUrl = orgLogoUrl;
    }


    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setMemberType(int type) {
        this.memberType = type;
    }

    public void setSizeUse(long sizeUse) {
        this.sizeUse = sizeUse;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setAllowNotify(boolean allowNotify) {
        this.allowNotify = allowNotify;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public int getEntId() {
        return this.entId;
    }

    public void setOrgType(int orgType) {
        this.orgType = orgType;
    }

    public void setSizeTotal(long sizeTotal) {
        this.sizeTotal = sizeTotal;
    }


    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgFind(boolean orgFind) {
        this.orgFind = orgFind;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public void setSizeOrgUse(long sizeOrgUse) {
        this.sizeOrgUse = sizeOrgUse;
    }

    public void setOrgDescription(String orgDescription) {
        this.orgDescription = orgDescription;
    }

    public boolean isAllowNotify() {
        return this.allowNotify;
    }


    public int getMemberType() {
        return this.memberType;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getOrgLogoUrl() {
        return this.orgLogoUrl;
    }


    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public long getAddDateline() {
        return this.addDateline;
    }


    public int getOrgType() {
        return this.orgType;
    }

    public long getSizeOrgTotal() {
        return this.sizeOrgTotal;
    }

    public int getMountId() {
        return this.mountId;
    }

    public String getMemberName() {
        return this.memberName;
    }

    public int getOrgId() {
        return this.orgId;
    }

    public String getOrgName() {
        return this.orgName;
    }

    public long getSizeUse() {
        return this.sizeUse;
    }

    public long getSizeTotal() {
        return this.sizeTotal;
    }

    public long getSizeOrgUse() {
        return this.sizeOrgUse;
    }


    /**
     * Null for objects from fromBundle or the no-argument constructor until a property is parsed.
     */
    public PermissionSet getPermissions() {
        return this.permissions;
    }

    public String getOrgDescription() {
        return this.orgDescription;
    }


    public boolean isOrgFind() {
        return this.orgFind;
    }
}// end class MountMemberInfo
