/*
 * Holds one person of a member list. Three factories build it from differently shaped JSON:
 * fromJson for regular members, fromInvite for pending invitations, and fromBrief for a short form
 * that uses other key names. Roles are kept as one "|"-joined string, and getRoleIds splits it
 * back into ids. selected is set after parsing and is left out of equals and hashCode, so toggling
 * it does not change where the object sits in a set or map.
 */
package com.velvovik.library.data;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velvovik.library.AppConfig;
import com.velvovik.library.util.FileNameUtil;

public class Member implements Serializable {

    private String letter;//首字母
    private String guid;//成员唯一识别码，用于邀请的成员

    /**
     * Defaults to "" so a Member built with the no-arg constructor has a non-null avatar and name
     * until they are set.
     */
    private String avatar = "";//头像
    private String memberName = "";//名称
    private String roles;//角色列表格式：role_id|role_id|...
    private boolean selected; //是否选择

    private int type;//成员类型
    private int memberId;
    private String email;//email
    private String phone;//phone
    private String username;//用户名
    private boolean invite;//是否是邀请

    public Member() {
    }

    /**
     * 解析成员 JSON，json 为 null 时返回 null
     */
    public static Member fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        Member member = new Member();

        member.setMemberName(json.optString("member_name"));
        member.setAvatar(json.optString("avatar"));
        member.setUsername(json.optString("username"));
        member.setMemberId(json.optInt("member_id"));
        member.setPhone(json.optString("contact_phone"));
        member.setEmail(json.optString("contact_email"));
        member.setType(json.optInt("member_type"));
        member.setLetter(json.optString("member_letter"));

        // Joins role_ids in order with "|" only between elements: ["3","7"] becomes "3|7", and a
        // missing or empty array gives "". An element that fails getString is logged and skipped.
        String roles = "";
        JSONArray roleIds = json.optJSONArray("role_ids");
        if (roleIds != null) {
            for (int i = 0; i < roleIds.length(); i++) {
                try {
                    roles += roleIds.getString(i) + (i == roleIds.length() - 1 ? "" : "|");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        member.setRoles(roles);

        return member;
    }

    /**
     * Returns null for null input. The id comes from "accept_member_id" and the email from
     * "email", unlike fromJson. Type stays 0 unless an "info" object is present. invite is always
     * true here, and this is the only factory that sets guid.
     */
    public static Member fromInvite(JSONObject json) {
        if (json == null) {
            return null;
        }

        Member collaborator = new Member();

        String memberName = json.optString("member_name");
        collaborator.setMemberName(memberName);
        //邀请没有头像，用名称生成头像地址
        String firstName = FileNameUtil.getFirstName(memberName);
        // The string from FileNameUtil.getFirstName is substituted into AppConfig.avatarUrlFormat
        // with String.format to build an avatar address.
        collaborator.setAvatar(String.format(AppConfig.avatarUrlFormat, firstName));
        collaborator.setMemberId(json.optInt("accept_member_id"));
        collaborator.setPhone(json.optString("contact_phone"));
        collaborator.setEmail(json.optString("email"));
        collaborator.setGuid(json.optString("guid"));
        if (json.optJSONObject("info") != null) {
            collaborator.setType(json.optJSONObject("info").optInt("invite_type"));
        }
        collaborator.setInvite(true);

        return collaborator;

    }

    /**
     * Expects non-null json, as there is no null check. It reads "name" and "email" instead of
     * "member_name" and "contact_email", and leaves roles, type, phone and username unset.
     */
    public static Member fromBrief(JSONObject json) {
        Member member = new Member();
        member.setMemberName(json.optString("name"));
        member.setAvatar(json.optString("avatar"));
        member.setMemberId(json.optInt("member_id"));
        member.setEmail(json.optString("email"));
        return member;
    }


    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setInvite(boolean invite) {
        this.invite = invite;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isInvite() {
        return invite;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getPhone() {
        return phone;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getGuid() {
        return guid;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns a new empty array when roles is null or "", so callers can loop without a null
     * check; "3|7" gives {"3","7"}. The pipe is escaped because split takes a regular expression.
     */
    public String[] getRoleIds() {
        if (TextUtils.isEmpty(roles)) {
            return new String[]{};
        }
        return roles.split("\\|");
    }

    public String getRoles() {
        return roles;
    }

    public String getLetter() {
        return letter;
    }

    /**
     * Compares every field except selected. When a string field is null on this object, the other
     * object's field matches if it is null or "". An empty string also hashes to 0, the same as
     * null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Member member = (Member) o;

        if (memberId != member.memberId) return false;
        if (invite != member.invite) return false;
        if (type != member.type) return false;
        if (email != null ? !email.equals(member.email) : !TextUtils.isEmpty(member.email))
            return false;
        if (letter != null ? !letter.equals(member.letter) : !TextUtils.isEmpty(member.letter))
            return false;
        if (guid != null ? !guid.equals(member.guid) : !TextUtils.isEmpty(member.guid))
            return false;
        if (avatar != null ? !avatar.equals(member.avatar) : !TextUtils.isEmpty(member.avatar))
            return false;
        if (memberName != null ? !memberName.equals(member.memberName) : !TextUtils.isEmpty(member.memberName))
            return false;
        if (phone != null ? !phone.equals(member.phone) : !TextUtils.isEmpty(member.phone))
            return false;
        if (roles != null ? !roles.equals(member.roles) : !TextUtils.isEmpty(member.roles))
            return false;
        return username != null ? username.equals(member.username) : TextUtils.isEmpty(member.username);

    }

    /**
     * Covers the same fields as equals in a different order; the order does not affect consistency
     * with equals.
     */
    @Override
    public int hashCode() {
        int result = memberName != null ? memberName.hashCode() : 0;
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + memberId;
        result = 31 * result + (roles != null ? roles.hashCode() : 0);
        result = 31 * result + (letter != null ? letter.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (invite ? 1 : 0);
        result = 31 * result + (guid != null ? guid.hashCode() : 0);
        return result;
    }
}
