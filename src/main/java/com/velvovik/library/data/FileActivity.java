/*
 * Turns one JSON object describing an action on a file into a FileActivity: who acted, when, on
 * which path, and the file's hash and size. Only fromJson fills the fields. It copies each key
 * through org.json's opt readers, so a missing key becomes "" or 0 instead of throwing. It then
 * derives name from the path and emptyFlag from the hash. Everything else is a plain getter or
 * setter with no checks.
 */
package com.velvovik.library.data;

import android.text.TextUtils;

import org.json.JSONObject;

import com.velvovik.library.util.DensityUtil;

public class FileActivity {
    //时间戳
    private long dateline;
    //操作名称
    private String actName;
    //操作人昵称
    private String memberName;
    //操作人头像
    private String memberPhoto;
    private int mountId;
    //文件路径
    private String fullPath;
    //文件哈希
    private String fileHash;
    private int emptyFlag;
    private long fileSize;
    private String hid;
    private String name;

    /**
     * Returns null for null input. Derived fields must be set after the fields they read. fullPath
     * has to be stored before name is computed from it, and fileHash before emptyFlag is computed
     * from it; moving either derived line earlier would read a null field.
     */
    public static FileActivity fromJson(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        FileActivity fileActivity = new FileActivity();
        fileActivity.setDateline(jsonObject.optLong("dateline"));
        fileActivity.setMemberPhoto(jsonObject.optString("member_photo"));
        fileActivity.setActName(jsonObject.optString("act_name"));
        fileActivity.setMemberName(jsonObject.optString("member_name"));
        fileActivity.setFullPath(jsonObject.optString("fullpath"));
        // Every "/" left in the string returned by DensityUtil.getFileName is removed, so name
        // never contains a slash.
        fileActivity.setName(DensityUtil.getFileName(fileActivity.fullPath).replace("/", ""));
        fileActivity.setFileHash(jsonObject.optString("filehash"));
        fileActivity.setFileSize(jsonObject.optLong("filesize"));
        // optString yields "" for a missing "filehash", so a missing or empty hash gives 1 and any
        // non-empty hash gives 0.
        fileActivity.setEmptyFlag(TextUtils.isEmpty(fileActivity.fileHash) ? 1 : 0);
        fileActivity.setMountId(jsonObject.optInt("mount_id"));
        fileActivity.setHid(jsonObject.optString("hid"));
        return fileActivity;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setEmptyFlag(int emptyFlag) {
        this.emptyFlag = emptyFlag;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getActName() {
        return actName;
    }

    public void setMemberPhoto(String memberPhoto) {
        this.memberPhoto = memberPhoto;
    }

    public String getMemberPhoto() {
        return memberPhoto;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public long getDateline() {
        return dateline;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getName() {
        return name;
    }

    public int getEmptyFlag() {
        return emptyFlag;
    }

    public int getMountId() {
        return mountId;
    }

    public String getHid() {
        return hid;
    }
}
