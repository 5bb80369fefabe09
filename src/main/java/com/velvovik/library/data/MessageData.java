/*
 * Models one message from a JSON feed: sender, organisation, text, a target file or folder, the
 * actions offered to the user and an optional property block. create fills the fields from the
 * JSON object and turns each opts entry into a MessageOption. It marks the message viewable when
 * one of those options has type "view", and reads the property block for the attached ChatMetaData
 * and the handling state.
 */
package com.velvovik.library.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageData extends BaseResponse {

    /**
     * Handling states kept in stat; create gives 0 (STAT_UNHANDLE) when a property block lacks
     * state and keeps STAT_INVALID when there is no property block at all.
     */
    public static final int STAT_UNHANDLE = 0;
    public static final int STAT_ACCEPTED = 1;
    public static final int STAT_REJECT = -1;
    public static final int STAT_INVALID = -2;

    private static final String KEY_DATELINE = "dateline";
    private static final String KEY_RENDER_CONTENT = "render_content";
    private static final String KEY_ORG_LOGO = "org_logo";
    private static final String KEY_MEMBER_PHOTO = "member_photo";
    private static final String KEY_ID = "id";
    private static final String KEY_MOUNT_ID = "mount_id";
    private static final String KEY_FULLPATH = "fullpath";
    private static final String KEY_FILEHASH = "filehash";
    private static final String KEY_DIR = "dir";
    private static final String KEY_SORT = "sort";
    private static final String KEY_MEMBER_NAME = "member_name";
    private static final String KEY_UNREAD = "unread";
    private static final String KEY_ORGNAME = "org_name";
    private static final String KEY_ACT = "act";
    private static final String KEY_MEMBER_ID = "member_id";
    private static final String KEY_OPT = "opts";
    private static final String KEY_STAT = "state";
    private static final String KEY_PROPERTY = "property";
    private static final String KEY_METADATA = "metadata";

    private long dateline;
    private String renderContent;
    private String orgUrl;
    private String memberPhoto;
    private String id;
    private int mountId;
    private String fullPath;
    private String fileHash;
    private int dir;
    private int sort;
    private String memberName;
    private boolean unread;
    private String orgName;
    private int act;
    private int memberId;
    private ArrayList<MessageOption> optDataList;
    private boolean isView;
    /**
     * STAT_INVALID until create finds a property block, so -2 marks a message without one.
     */
    private int stat = STAT_INVALID;
    private ChatMetaData metaData;
    private long filesize;


    /**
     * Not part of the JSON; stays false until setSelected is called.
     */
    private boolean selected;

    public static MessageData create(JSONObject object){
        if (object == null){
            return null;
        }
        MessageData data = new MessageData();
        // Read as an int and widened into the long field; a missing dateline is stored as -1, not
        // 0.
        data.setDateline(object.optInt(KEY_DATELINE, -1));
        data.setRenderContent(object.optString(KEY_RENDER_CONTENT));
        data.setOrgUrl(object.optString(KEY_ORG_LOGO));
        data.setMemberPhoto(object.optString(KEY_MEMBER_PHOTO));
        data.setId(object.optString(KEY_ID));
        data.setMountId(object.optInt(KEY_MOUNT_ID));
        data.setFullPath(object.optString(KEY_FULLPATH));
        data.setFileHash(object.optString(KEY_FILEHASH));
        data.setDir(object.optInt(KEY_DIR));
        data.setSort(object.optInt(KEY_SORT));
        data.setMemberName(object.optString(KEY_MEMBER_NAME));
        // Only the value 1 counts as unread; 0, a missing key or any other number leaves the
        // message read.
        data.setUnread(object.optInt(KEY_UNREAD) == 1);
        data.setOrgName(object.optString(KEY_ORGNAME));
        data.setAct(object.optInt(KEY_ACT));
        data.setMemberId(object.optInt(KEY_MEMBER_ID));

        // A missing or non-array opts still gives an empty list, never null, since the list is
        // built before the check and set afterwards.
        JSONArray optJsonArr = object.optJSONArray(KEY_OPT);
        ArrayList<MessageOption> optDataList = new ArrayList<MessageOption>();
        if (optJsonArr != null){
            for (int i = 0; i < optJsonArr.length(); i++){
                MessageOption option = MessageOption.parse(optJsonArr.optJSONObject(i));
                if (option != null){
                    optDataList.add(option);
                    // getType() comes from optString and so is never null; a single option of type
                    // "view" is enough to set isView, and later options never clear it.
                    if (option.getType().equals("view")){
                        data.setView(true);
                    }
                }
            }
        }

        // The property block is optional; metadata inside it is parsed only when it is a JSON
        // object, otherwise metaData stays null.
        JSONObject propertyObject = object.optJSONObject(KEY_PROPERTY);
        if (propertyObject != null){
            JSONObject chatMetaDataObj = propertyObject.optJSONObject(KEY_METADATA);
            if (chatMetaDataObj != null){
                data.metaData = ChatMetaData.create(chatMetaDataObj);
            }
            // Worked cases: property {"state":1} gives STAT_ACCEPTED, property {} gives
            // STAT_UNHANDLE, and no property key leaves STAT_INVALID.
            data.setStat(propertyObject.optInt(KEY_STAT, 0));
        }

        data.setOptDataList(optDataList);

        return data;
    }

    public int getAct() {
        return act;
    }

    public long getDateline() {
        return dateline;
    }

    public int getDir() {
        return dir;
    }

    public String getFileHash() {
        return fileHash;
    }

    /**
     * create never sets filesize, so it stays 0 unless setFilesize is called.
     */
    public long getFilesize() {
        return filesize;
    }

    /**
     * Same rule as ChatMetaData.getFullpath: a directory (dir == 1) gets exactly one trailing
     * slash, so "team/docs" becomes "team/docs/"; files return the stored path.
     */
    public String getFullPath() {
        if (dir == 1){
            return fullPath + (fullPath.endsWith("/") ? "" : "/");
        }
        return fullPath;
    }

    public String getId() {
        return id;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberPhoto() {
        return memberPhoto;
    }

    public ChatMetaData getMetaData() {
        return metaData;
    }

    public int getMountId() {
        return mountId;
    }

    public ArrayList<MessageOption> getOptDataList() {
        return optDataList;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgUrl() {
        return orgUrl;
    }

    public String getRenderContent() {
        return renderContent;
    }

    public int getSort() {
        return sort;
    }

    public int getStat() {
        return stat;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isUnread() {
        return unread;
    }

    public boolean isView() {
        return isView;
    }

    public void setAct(int action) {
        this.act = action;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMemberPhoto(String memberPhoto) {
        this.memberPhoto = memberPhoto;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public void setOptDataList(ArrayList<MessageOption> optDataList) {
        this.optDataList = optDataList;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgUrl(String orgUrl) {
        this.orgUrl = orgUrl;
    }

    public void setRenderContent(String renderContent) {
        this.renderContent = renderContent;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setView(boolean isView) {
        this.isView = isView;
    }
}
