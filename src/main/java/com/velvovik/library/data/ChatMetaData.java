/*
 * Carries the file reference attached to a chat message: mount ids, path, two hashes, size, a
 * directory flag and optional text content. It is built from JSON by create or from a FileInfo by
 * createFromFileData, and goes back out as JSON through Gson, as a Parcelable, or as a thumbnail
 * URL. createFromFileData strips a trailing slash, and getFullpath adds one back for directories
 * when the path is read.
 */
package com.velvovik.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.velvovik.library.AppConfig;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.StringUtils;

import org.json.JSONObject;

public class ChatMetaData implements Parcelable {

    public static final String META_DATA_TYPE_FILE = "file";
    public static final String META_DATA_TYPE_IMAGE = "image";
    public static final String META_DATA_TYPE_AUDIO = "audio";
    public static final String META_DATA_TYPE_VIDEO = "video";
    public static final String META_DATA_TYPE_TEXT = "text";

    private static final String KEY_MOUNT_ID = "mount_id";
    private static final String KEY_FROM_MOUNT_ID = "from_mount_id";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_FULLPATH = "fullpath";
    private static final String KEY_FILEHASH = "filehash";
    private static final String KEY_HASH = "hash";
    private static final String KEY_FILESIZE = "filesize";
    private static final String KEY_DIR = "dir";

    /**
     * Field names match the KEY_ constants, so the Gson output of toJsonString uses the same keys
     * that create reads back.
     */
    int mount_id;
    int from_mount_id;
    String fullpath;
    String filehash;
    String hash;
    long filesize;
    int dir;
    private String content;

    public ChatMetaData(){
    }

    /**
     * Takes mount_id before from_mount_id; content is not among the arguments and stays null.
     */
    public ChatMetaData(int mount_id, int from_mount_id, String fullpath, String filehash, String hash, long filesize, int dir){
        this.mount_id = mount_id;
        this.from_mount_id = from_mount_id;
        this.fullpath = fullpath;
        this.filehash = filehash;
        this.hash = hash;
        this.filesize = filesize;
        this.dir = dir;
    }

    /**
     * Fills AppConfig.thumbUrlFormat with hash, filehash, the path after DensityUtil.formatPath
     * and StringUtils.encode, then mount_id, so the format must take its four placeholders in this
     * order. It reads the raw field, not getFullpath, so no directory slash is added.
     */
    public String getThumbSmall(){
        String tmpPath = DensityUtil.formatPath(fullpath);
        return String.format(AppConfig.thumbUrlFormat, hash, filehash, StringUtils.encode(tmpPath), mount_id);
    }

    /**
     * Missing keys fall back to org.json defaults: an empty string for text fields and 0 for
     * numbers, so a missing dir gives 0 and getFullpath adds no slash.
     */
    public static ChatMetaData create(JSONObject object){
        if (object == null){
            return null;
        }

        ChatMetaData chatMetaData = new ChatMetaData();
        chatMetaData.setFilehash(object.optString(KEY_FILEHASH));
        chatMetaData.setMount_id(object.optInt(KEY_MOUNT_ID));
        chatMetaData.setFrom_mount_id(object.optInt(KEY_FROM_MOUNT_ID));
        chatMetaData.setHash(object.optString(KEY_HASH));
        chatMetaData.setFilesize(object.optLong(KEY_FILESIZE));
        chatMetaData.setFullpath(object.optString(KEY_FULLPATH));
        chatMetaData.setDir(object.optInt(KEY_DIR));
        chatMetaData.setContent(object.optString(KEY_CONTENT));

        return chatMetaData;
    }

    public static ChatMetaData createFromFileData(FileInfo fileInfo){
        String fullPath = fileInfo.getFullpath();
        // Drops one trailing slash, e.g. "docs/a/" becomes "docs/a"; the source mount id fills
        // both mount_id and from_mount_id.
        if (fullPath.endsWith("/")){
            fullPath = fullPath.substring(0, fullPath.length()-1);
        }
        return new ChatMetaData(fileInfo.getMountId(), fileInfo.getMountId(), fullPath, fileInfo.getFilehash(), fileInfo.getHash(), fileInfo.getFilesize(), fileInfo.getDir());
    }

    /**
     * Gson reads the fields directly and skips static ones, so the JSON holds the stored path
     * without the slash getFullpath would add; by default null fields such as an unset content are
     * left out.
     */
    public String toJsonString(){
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // Write order is mount_id, fullpath, filehash, hash, filesize, dir, from_mount_id;
        // ChatMetaDataCreator must read in exactly this order, which differs from the
        // constructor's argument order.
        out.writeInt(mount_id);
        out.writeString(fullpath);
        out.writeString(filehash);
        out.writeString(hash);
        out.writeLong(filesize);
        out.writeInt(dir);
        out.writeInt(from_mount_id);
    }

    public static final Parcelable.Creator<ChatMetaData> CREATOR = new ChatMetaDataCreator();

    public String getContent() {
        return content;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public String getFilehash() {
        return filehash;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public int getFrom_mount_id() {
        return from_mount_id;
    }

    public void setFrom_mount_id(int from_mount_id) {
        this.from_mount_id = from_mount_id;
    }

    public String getFullpath() {
        // A directory (dir == 1) always ends in one slash: "docs/a" becomes "docs/a/", while
        // "docs/a/" comes back unchanged.
        if (dir == 1){
            return fullpath + (fullpath.endsWith("/") ? "" : "/");
        }
        return fullpath;
    }

    public void setFullpath(String fullpath) {
        this.fullpath = fullpath;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getMount_id() {
        return mount_id;
    }

    public void setMount_id(int mount_id) {
        this.mount_id = mount_id;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
