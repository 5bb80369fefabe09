/*
 * Parses a member-list response Bundle, an int "code" plus a JSON "response", into a
 * MemberListResult that keeps BaseResponse's code and error fields. On code 200 it builds regular
 * members with Member.fromJson and invitations with Member.fromInvite. It then appends the
 * invitations to the members list, so getMembers returns both kinds while invites holds only the
 * invitations.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListResult extends BaseResponse {

    private ArrayList<Member> members;
    private ArrayList<Member> invites;

    /**
     * Returns null if "response" is not valid JSON. getJSONArray throws when a key is missing,
     * which jumps to the catch. A missing "members" therefore leaves both lists null, and a
     * missing "invites" leaves members filled but invites null.
     */
    public static MemberListResult fromBundle(Bundle bundle) {

        JSONObject dataJSON = null;

        try {
            dataJSON = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (dataJSON == null) {
            return null;
        }

        MemberListResult result = new MemberListResult();

        int code = bundle.getInt("code");//错误状态

        result.setCode(code);

        if (code == 200) {
            try {
                JSONArray listMember = dataJSON.getJSONArray("members");
                if (listMember != null) {
                    ArrayList<Member> memberList = new ArrayList<>();
                    for (int i = 0; i < listMember.length(); i++) {
                        Member member = Member.fromJson(listMember.optJSONObject(i));
                        // An entry that is not a JSON object comes back null from optJSONObject
                        // and fromJson, and is dropped.
                        if (member != null) {
                            memberList.add(member);
                        }
                    }

                    result.setMembers(memberList);
                } else {
                    result.setMembers(new ArrayList<Member>());
                }

                JSONArray listInvites = dataJSON.getJSONArray("invites");
                if (listInvites != null) {
                    ArrayList<Member> invites = new ArrayList<>();
                    for (int i = 0; i < listInvites.length(); i++) {
                        Member collaborator = Member.fromInvite(listInvites.optJSONObject(i));
                        if (collaborator != null) {
                            invites.add(collaborator);
                        }
                    }

                    // Both lists reference the same Member objects, so a change to one, such as
                    // its selected flag, shows in both.
                    result.getMembers().addAll(invites);
                    result.setInvites(invites);
                } else {
                    result.setInvites(new ArrayList<Member>());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            result.setErrorCode(dataJSON.optInt("error_code"));
            result.setErrorMsg(dataJSON.optString("error_msg"));
        }

        return result;
    }

    public ArrayList<Member> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }


    public void setInvites(ArrayList<Member> invites) {
        this.invites = invites;
    }

}
