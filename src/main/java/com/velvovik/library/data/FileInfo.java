/*
 * Turns server JSON into entry objects through two factories. create takes one element of a folder
 * listing and adds the parent path and, when the entry has no property of its own, the listing's
 * permission names. parse takes a whole response Bundle and reads entry fields only on status 200.
 * Both use fillFrom, which maps the server's keys onto fields and setters. Most accessors are
 * aliases that forward to one canonical getter or setter, so a change of behaviour belongs in the
 * canonical one. The property text becomes a PermissionSet only when first asked for, and setting
 * a new property clears the cached set.
 */
package com.velvovik.library.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.library.AppConfig;
import com.velvovik.library.R;
import com.velvovik.library.database.SyncState;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One remote file or folder: an entry of a server listing, a row of the compare database, or a
 * Parcel. Folder paths end with "/" (the server sends them without it). Times are in seconds.
 */
public class FileInfo extends BaseResponse implements Parcelable {

    /**
     * Android looks up this field by the exact name CREATOR when it unmarshals a FileInfo.
     */
    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    // Written by writeToParcel and read by ParcelCreator, in this order.
    int id;
    String name;
    String fullPath;
    String parentPath;
    long size;
    String extension;
    int mountId;
    /**
     * 1 marks a folder. setType keeps isFolder in step with it, so writing type directly would let
     * the two disagree.
     */
    int type;
    long dateline;
    int version;
    boolean isFolder;
    boolean isShared;
    boolean isHidden;
    String hash;
    String ownerName;
    String ownerPhoto;
    int lock;
    long lastModified;
    /**
     * Holds the last modifier's name; getLastMemberName and setLastMemberName read and write this
     * field.
     */
    String modifier;
    String creator;
    String creatorPhoto;
    long modifiedTime;
    String summary;
    int sortOrder;
    int status;
    String remark;
    String tag;
    /**
     * Thumbnail URL sent by the server; getThumbUrl returns it in place of a built one whenever it
     * is non-empty.
     */
    String url;
    String fileHash;
    String property;
    int lastMemberId;
    int creatorId;
    long createTime;
    int lockMemberId;
    String lockMemberName;
    /**
     * fillFrom puts the server hash here, not a path on the device.
     */
    String localUrl;
    String fileUrl;
    long photoDateline;
    String hid;
    int emptyFlag;
    boolean sync;

    // Not parcelled.
    private PermissionSet permissionSet;
    /**
     * List selection state, kept only in memory and reset to false in an unparcelled copy.
     */
    private boolean checked;
    /**
     * Only createBackItem sets this to true; no setter exists.
     */
    private boolean backItem;

    /**
     * A bare instance has type 0 (a file) and status 0. Callers must set whatever else they rely
     * on.
     */
    public FileInfo() {
    }

    /**
     * Builds an entry of a listing of folder dir. Entries without "fullpath" give null. When the
     * entry has no "property" of its own, the listing's permission names become its property, so
     * that they are kept with the entry in the compare database.
     */
    public static FileInfo create(JSONObject json, String dir, ArrayList<String> permissions) {
        // For a missing key optString returns an empty string, not null, so one emptiness check
        // rejects both absent and blank paths.
        if (json == null || TextUtils.isEmpty(json.optString("fullpath"))) {
            return null;
        }

        FileInfo file = new FileInfo();
        file.fillFrom(json);
        // dir is stored exactly as given, without adding a trailing slash.
        file.setParent(dir);
        // Checked after fillFrom, which may already have stored the entry's own property. Null or
        // empty permissions add nothing. For example, ["read","preview"] is stored as
        // {"permisson":["read","preview"]}.
        if (TextUtils.isEmpty(file.property) && permissions != null && !permissions.isEmpty()) {
            // If building the JSON fails, the property stays as fillFrom left it and the entry is
            // still returned.
            try {
                JSONObject prop = new JSONObject();
                prop.put("permisson", new JSONArray(permissions));
                file.setProperty(prop.toString());
            } catch (Exception e) {
            }
        }
        return file;
    }

    /**
     * Result of a request answered with one entry (or with nothing but a status). Returns null
     * when "response" is not a JSON object.
     */
    public static FileInfo parse(Bundle bundle) {
        JSONObject json = null;
        try {
            // Any exception while parsing is swallowed and leaves json null, which the next check
            // turns into a null result.
            json = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (json == null) {
            return null;
        }

        FileInfo file = new FileInfo();
        // fill records the status and, on failure, error_code and error_msg. Entry fields are read
        // only on 200, so an error result has null path and name.
        file.fill(bundle.getInt("code"), json);
        if (file.getCode() == 200) {
            file.fillFrom(json);
        }
        return file;
    }

    private void fillFrom(JSONObject json) {
        // The type must be set first because the trailing-slash rule below depends on it.
        setType(json.optInt("dir"));
        String path = json.optString("fullpath");
        // For "dir":1 and "fullpath":"docs/a" the stored path is "docs/a/". A file's path, or an
        // empty path, is kept as sent.
        if (type == 1 && path.length() > 0 && !path.endsWith("/")) {
            path += "/";
        }
        setFullPath(path);
        setName(json.optString("filename"));
        setFileHash(json.optString("filehash"));
        setFileSize(json.optLong("filesize"));
        setHash(json.optString("hash"));
        // Stored in the cache's uuidhash column, which SyncFileStore.refreshFolder compares.
        setLocalUrl(json.optString("hash"));
        // A server entry, as SyncFileStore stores it; the default 0 would read as UPLOADING.
        setStatus(SyncState.REMOTE.ordinal());
        // version is assigned directly because it has no setter; the creator fields are filled the
        // same way below.
        version = json.optInt("version");
        setDateline(json.optLong("last_dateline"));
        setLastMemberId(json.optInt("last_member_id"));
        setLastMemberName(json.optString("last_member_name"));
        setCreateTime(json.optLong("create_dateline"));
        creatorId = json.optInt("creator_member_id");
        creator = json.optString("creator_member_name");
        setLock(json.optInt("lock"));
        setLockMemberId(json.optInt("lock_member_id"));
        setLockMemberName(json.optString("lock_member_name"));
        // Goes through setProperty so any earlier PermissionSet is dropped. A missing key stores
        // "", which create may then replace with the listing's permissions.
        setProperty(json.optString("property"));
        url = json.optString("thumbnail");
        setMountId(json.optInt("mount_id"));
    }

    /**
     * The "go up" row shown first in folder lists.
     */
    public static FileInfo createBackItem() {
        // name and fullPath are "" rather than null, so getName returns "" and getSortName gives
        // an empty key. Type 0 gives the back row the file priority in getSortPriority.
        FileInfo item = new FileInfo();
        item.backItem = true;
        item.name = "";
        item.fullPath = "";
        return item;
    }

    /**
     * Alias of createBackItem; each call builds a new row.
     */
    public static FileInfo createParentItem() {
        return createBackItem();
    }

    public static FileInfo createReturnItem() {
        return createBackItem();
    }

    /**
     * Returns a back row with isBackItem true, the same as createBackItem.
     */
    public static FileInfo empty() {
        return createBackItem();
    }

    public boolean isBackItem() {
        return backItem;
    }

    public boolean isParentItem() {
        return isBackItem();
    }

    public boolean isReturnItem() {
        return isBackItem();
    }

    public boolean isHeader() {
        return isBackItem();
    }

    public int getMountId() {
        return mountId;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getFullpath() {
        return getFullPath();
    }

    public String getPath() {
        return getFullPath();
    }

    /**
     * Remote path of the entry; lists join these ids with "|" for copy and move.
     */
    public String getFileId() {
        return getFullPath();
    }

    /**
     * Returns the remote full path, the same value as getFullPath.
     */
    public String getLocalPath() {
        return getFullPath();
    }

    public String getUri() {
        return getFullPath();
    }

    /**
     * Stored as given; only fillFrom appends the folder slash.
     */
    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setFullpath(String fullPath) {
        setFullPath(fullPath);
    }

    /**
     * The folder passed to create or set later, not a value derived from fullPath.
     */
    public String getParent() {
        return parentPath;
    }

    public String getParentPath() {
        return getParent();
    }

    public String getParentId() {
        return getParent();
    }

    public void setParent(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setParentPath(String parentPath) {
        setParent(parentPath);
    }

    /**
     * This String overload sets the parent; setDir(int) sets the type instead.
     */
    public void setDir(String parentPath) {
        setParent(parentPath);
    }

    /**
     * The name, or the last part of the path when no name was set ("a/b/" gives "b").
     */
    public String getName() {
        // A fullPath with no "/", such as "a.txt", gives lastIndexOf -1, so the whole "a.txt" is
        // returned. When fullPath is empty too, name is returned as it is.
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(fullPath)) {
            String path = fullPath.endsWith("/") ? fullPath.substring(0, fullPath.length() - 1) : fullPath;
            return path.substring(path.lastIndexOf('/') + 1);
        }
        return name;
    }

    public String getFileName() {
        return getName();
    }

    public String getFilename() {
        return getName();
    }

    public String getDisplayName() {
        return getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileName(String name) {
        setName(name);
    }

    public void setFilename(String name) {
        setName(name);
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getFilehash() {
        return getFileHash();
    }

    public String getFileKey() {
        return getFileHash();
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setFilehash(String fileHash) {
        setFileHash(fileHash);
    }

    /**
     * The entry's own unique hash (not the content hash).
     */
    public String getHash() {
        return hash;
    }

    public String getUuidHash() {
        return getHash();
    }

    /**
     * The gallery passes this as the entry's unique hash.
     */
    public String getOwnerName() {
        return getHash();
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setUuidHash(String hash) {
        setHash(hash);
    }

    /**
     * Version id of a history entry.
     */
    public void setHid(String hid) {
        this.hid = hid;
    }

    public void setEmptyFlag(int emptyFlag) {
        this.emptyFlag = emptyFlag;
    }

    public long getSize() {
        return size;
    }

    public long getFileSize() {
        return getSize();
    }

    public long getFilesize() {
        return getSize();
    }

    public void setFileSize(long size) {
        this.size = size;
    }

    public void setFilesize(long size) {
        setFileSize(size);
    }

    /**
     * 1 for a folder, 0 for a file.
     */
    public int getType() {
        return type;
    }

    public int getFileType() {
        return getType();
    }

    public int getDir() {
        return getType();
    }

    public void setType(int type) {
        this.type = type;
        // Any type other than 1, such as 2, counts as not a folder.
        this.isFolder = type == 1;
    }

    public void setDir(int type) {
        setType(type);
    }

    /**
     * Time of the last change, in seconds.
     */
    public long getDateline() {
        return dateline;
    }

    public long getLastTime() {
        return getDateline();
    }

    /**
     * Returns dateline, not the modifiedTime field.
     */
    public long getModifiedTime() {
        return getDateline();
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setLastTime(long dateline) {
        setDateline(dateline);
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getPhotoDateline() {
        return photoDateline;
    }

    public void setPhotoDateline(long photoDateline) {
        this.photoDateline = photoDateline;
    }

    public int getLastMemberId() {
        return lastMemberId;
    }

    public void setLastMemberId(int lastMemberId) {
        this.lastMemberId = lastMemberId;
    }

    /**
     * Reads modifier, which fillFrom fills from last_member_name.
     */
    public String getLastMemberName() {
        return modifier;
    }

    public void setLastMemberName(String lastMemberName) {
        this.modifier = lastMemberName;
    }

    /**
     * Writes the same field as setLastMemberName.
     */
    public void setMemberName(String lastMemberName) {
        setLastMemberName(lastMemberName);
    }

    public int getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creator;
    }

    /**
     * 0 not locked, 1 locked by another member, 2 locked by me.
     */
    public int getLock() {
        return lock;
    }

    public int getLockState() {
        return getLock();
    }

    public int getLockStatus() {
        return getLock();
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setLockMemberId(int lockMemberId) {
        this.lockMemberId = lockMemberId;
    }

    public void setLockMemberName(String lockMemberName) {
        this.lockMemberName = lockMemberName;
    }

    /**
     * Ordinal of SyncState.
     */
    public int getStatus() {
        return status;
    }

    public int getSyncState() {
        return getStatus();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSyncState(int status) {
        setStatus(status);
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    /**
     * JSON text of the entry's rights, e.g. {"permisson":["read","preview"]}.
     */
    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
        // Clearing the cache makes getPermission parse the new text on its next call.
        this.permissionSet = null;
    }

    /**
     * The rights read from the property, or null when the entry has none of its own.
     */
    public PermissionSet getPermission() {
        // Parsed once and then cached. An empty property gives null without parsing. If
        // fromProperty returns null, the next call parses again.
        if (permissionSet == null && !TextUtils.isEmpty(property)) {
            permissionSet = PermissionSet.fromProperty(property);
        }
        return permissionSet;
    }

    public PermissionSet getPermissionSet() {
        return getPermission();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * The "thumbnail" URL sent with the entry, else one built from AppConfig.thumbUrlFormat.
     */
    public String getThumbUrl() {
        // An empty thumbnail string counts as absent.
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        // A null hash, fileHash or fullPath becomes "". The path goes through
        // DensityUtil.formatPath and then StringUtils.encode, and mountId is the last argument.
        return String.format(AppConfig.thumbUrlFormat, hash == null ? "" : hash, fileHash == null ? "" : fileHash,
                StringUtils.encode(DensityUtil.formatPath(fullPath == null ? "" : fullPath)), mountId);
    }

    public String getThumbnailUrl() {
        return getThumbUrl();
    }

    public String getThumbnail() {
        return getThumbUrl();
    }

    /**
     * The full-size image: the thumbnail URL asking for the original picture (size 0).
     */
    public String getImageUrl() {
        // Applies to whichever URL getThumbUrl returns, the server's or the built one.
        return getThumbUrl() + "&size=0";
    }

    public int getIconResId(Context context) {
        // Folders always get the folder icon. Files are matched by getName, so a name derived from
        // the path also picks an icon.
        if (getType() == 1) {
            return R.drawable.ic_dir;
        }
        return StringUtils.getFileIconResId(context, getName());
    }

    public int getIconResource(Context context) {
        return getIconResId(context);
    }

    /**
     * Folders come first (priority 1), then sortOrder, then the sort key.
     */
    public int getSortPriority() {
        return getType() == 1 ? 1 : 0;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * The name in lower case.
     */
    public String getSortName() {
        String n = getName();
        // A null name sorts as "", the same key as the back row.
        return n == null ? "" : n.toLowerCase();
    }

    public String getSortKey() {
        return getSortName();
    }

    public boolean isSelected() {
        return checked;
    }

    public boolean isChecked() {
        return isSelected();
    }

    public void setSelected(boolean checked) {
        this.checked = checked;
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // ParcelCreator reads the fields back in exactly this order.
        out.writeInt(id);
        out.writeString(name);
        out.writeString(fullPath);
        out.writeString(parentPath);
        out.writeLong(size);
        out.writeString(extension);
        out.writeInt(mountId);
        // Both type and isFolder are written, so the reader restores both without going through
        // setType.
        out.writeInt(type);
        out.writeLong(dateline);
        out.writeInt(version);
        // Booleans travel as single bytes: 1 for true, 0 for false.
        out.writeByte((byte) (isFolder ? 1 : 0));
        out.writeByte((byte) (isShared ? 1 : 0));
        out.writeByte((byte) (isHidden ? 1 : 0));
        out.writeString(hash);
        out.writeString(ownerName);
        out.writeString(ownerPhoto);
        out.writeInt(lock);
        out.writeLong(lastModified);
        out.writeString(modifier);
        out.writeString(creator);
        out.writeString(creatorPhoto);
        out.writeLong(modifiedTime);
        out.writeString(summary);
        out.writeInt(sortOrder);
        out.writeInt(status);
        out.writeString(remark);
        out.writeString(tag);
        out.writeString(url);
        out.writeString(fileHash);
        out.writeString(property);
        out.writeInt(lastMemberId);
        out.writeInt(creatorId);
        out.writeLong(createTime);
        out.writeInt(lockMemberId);
        out.writeString(lockMemberName);
        out.writeString(localUrl);
        out.writeString(fileUrl);
        out.writeLong(photoDateline);
        out.writeString(hid);
        out.writeInt(emptyFlag);
        // sync is the last value written. A field added after it must be read at the same position
        // in ParcelCreator.
        out.writeByte((byte) (sync ? 1 : 0));
    }
}
