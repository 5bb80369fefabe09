package com.velvovik.library.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rights of the member on a mount, a role, a folder or a file: a list of permission names
 * ("read", "preview", "download", "upload", "write", "modify", "edit", "delete", "move", "copy",
 * "share", "history", "add_member") plus the collection type of the folder ("private" marks a
 * collection folder, "" none) and whether it is the enterprise's default role.
 */
public class PermissionSet implements Parcelable {

    public static final Parcelable.Creator<PermissionSet> CREATOR = new Parcelable.Creator<PermissionSet>() {
        @Override
        public PermissionSet createFromParcel(Parcel parcel) {
            PermissionSet set = new PermissionSet();
            set.collection = parcel.readString();
            set.defaultRole = parcel.readByte() != 0;
            parcel.readStringList(set.permissions);
            return set;
        }

        @Override
        public PermissionSet[] newArray(int size) {
            return new PermissionSet[size];
        }
    };

    private String collection = "";
    private boolean defaultRole;
    private final ArrayList<String> permissions = new ArrayList<String>();

    /**
     * Reads the names from the array "permisson" (files, folder listings) or "permissions"
     * (mount property, role), with "collection" and "default_role". Returns null for null.
     */
    public static PermissionSet fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        PermissionSet set = new PermissionSet();
        JSONArray arr = json.optJSONArray("permisson");
        if (arr == null) {
            arr = json.optJSONArray("permissions");
        }
        set.addAll(arr);
        set.collection = json.optString("collection");
        set.defaultRole = json.optInt("default_role") == 1;
        return set;
    }

    /**
     * A property string is the JSON text of an object read as fromJson reads it. An empty or
     * unreadable property gives a set without rights, never null (mount callers use it as is).
     */
    public static PermissionSet fromProperty(String property) {
        try {
            return fromJson(new JSONObject(property));
        } catch (Exception e) {
            return new PermissionSet();
        }
    }

    /**
     * A role's permission string is the JSON text of an array of names, e.g. ["read","preview"].
     * Anything else gives a set without rights.
     */
    public static PermissionSet fromPermissions(String permissions) {
        PermissionSet set = new PermissionSet();
        try {
            set.addAll(new JSONArray(permissions));
        } catch (Exception e) {
        }
        return set;
    }

    private void addAll(JSONArray arr) {
        if (arr == null) {
            return;
        }
        for (int i = 0; i < arr.length(); i++) {
            String name = arr.optString(i);
            if (!TextUtils.isEmpty(name)) {
                permissions.add(name);
            }
        }
    }

    public void copyFrom(PermissionSet other) {
        if (other == null || other == this) {
            return;
        }
        collection = other.collection;
        defaultRole = other.defaultRole;
        permissions.clear();
        permissions.addAll(other.permissions);
    }

    private boolean has(String name) {
        return permissions.contains(name);
    }

    /**
     * The collection type, never null ("private" for a collection folder).
     */
    public String getType() {
        return collection;
    }

    public String getAccessType() {
        return getType();
    }

    public String getCollection() {
        return getType();
    }

    public boolean isDefaultRole() {
        return defaultRole;
    }

    public boolean canRead() {
        return has("read");
    }

    public boolean isReadable() {
        return canRead();
    }

    public boolean canPreview() {
        return has("preview");
    }

    public boolean isPreviewable() {
        return canPreview();
    }

    public boolean canWrite() {
        return has("write");
    }

    public boolean canUpload() {
        return has("upload");
    }

    public boolean canEdit() {
        return has("edit");
    }

    public boolean canModify() {
        return has("modify");
    }

    public boolean canDelete() {
        return has("delete");
    }

    public boolean canMove() {
        return has("move");
    }

    public boolean canCopy() {
        return has("copy");
    }

    public boolean canDownload() {
        return has("download");
    }

    public boolean canShare() {
        return has("share");
    }

    public boolean canViewHistory() {
        return has("history");
    }

    public boolean canAddMember() {
        return has("add_member");
    }

    /**
     * History screen: may preview a version.
     */
    public boolean isEnabled() {
        return canPreview();
    }

    /**
     * History screen: may open (read) a version.
     */
    public boolean isLocked() {
        return canRead();
    }

    /**
     * History screen: may revert to a version, which writes a new one.
     */
    public boolean getProperty() {
        return canWrite();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PermissionSet that = (PermissionSet) o;
        return defaultRole == that.defaultRole && collection.equals(that.collection)
                && permissions.equals(that.permissions);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * collection.hashCode() + (defaultRole ? 1 : 0)) + permissions.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // CREATOR reads these back in the same order.
        out.writeString(collection);
        out.writeByte((byte) (defaultRole ? 1 : 0));
        out.writeStringList(permissions);
    }
}
