/*
 * Reads one role from a JSON object, keeping its permissions both as text and as a PermissionSet
 * built by fromPermissions, a different factory from the fromProperty one that MountMemberInfo
 * uses.
 */
package com.velvovik.library.data;

import org.json.JSONObject;

public class OrgRole extends BaseResponse {
    private int roleId;
    private String name;
    private boolean admin;
    private boolean orgAdmin;
    private String description;
    private String permissions;
    private PermissionSet permissionSet;
    private int defaultRole;

    public static OrgRole fromJson(JSONObject json) {
        OrgRole role = new OrgRole();
        role.roleId = json.optInt("id");
        role.name = json.optString("name");
        // Only a value that reads as 1 sets admin or orgAdmin; a missing key gives 0 and so false.
        role.admin = json.optInt("admin") == 1;
        role.orgAdmin = json.optInt("org_admin") == 1;
        role.description = json.optString("description");
        role.permissions = json.optString("permissions");
        role.defaultRole = json.optInt("default_role");

        role.permissionSet = PermissionSet.fromPermissions(role.permissions);
        return role;
    }

    public int getRoleId() {
        return roleId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

}
