/*
 * Holds one chat message, filled either by fromJson from a chat server object or through setters.
 * Many getter and setter pairs are other names for the same field: orgId, sender, senderId, status
 * and time each have two or three. The metadata stays JSON text, and getMetaData parses it on each
 * call; getFileData builds on that to give a FileInfo. Status, showDateline and messageFrom never
 * come from JSON, so callers set them.
 */
package com.velvovik.library.data;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One chat message of a library's chat, from the chat server, the chat database or the input box.
 * The chat (org) id, sender name and sender id are each one value under several names.
 */
public class TaskData {
    private String orgId;
    private String sender;
    private int senderId;
    private String type;
    private String content;
    private String metadata;
    private String messageFrom;
    /** 0 sent or received, 1 sending, 2 failed. */
    private int status;
    /** Milliseconds. */
    private long time;
    /**
     * Set only by callers and false by default; fromJson never touches it.
     */
    private boolean showDateline;

    public TaskData() {
    }

    /**
     * A message of the chat server: time (ms), receiver (org id), sender, sender_id, type,
     * content, metadata (ChatMetaData JSON text). Returns null for null.
     */
    public static TaskData fromJson(JSONObject json) {
        // A null object gives null instead of an empty message.
        if (json == null) {
            return null;
        }
        TaskData data = new TaskData();
        // Missing keys give 0 or "" through the opt getters. Fields not read here keep their
        // defaults: status 0, showDateline false, messageFrom null.
        data.setTime(json.optLong("time"));
        // The org id is read from the "receiver" key; no "org_id" key is read.
        data.setOrgId(json.optString("receiver"));
        data.setSender(json.optString("sender"));
        data.setSenderId(json.optInt("sender_id"));
        data.setType(json.optString("type"));
        data.setContent(json.optString("content"));
        // Kept as text and only parsed when getMetaData is called.
        data.setMetadata(json.optString("metadata"));
        return data;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getChatId() {
        return getOrgId();
    }

    public String getReceiver() {
        return getOrgId();
    }

    public String getTaskId() {
        return getOrgId();
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setChatId(String orgId) {
        setOrgId(orgId);
    }

    public void setTargetId(String orgId) {
        setOrgId(orgId);
    }

    public String getSender() {
        return sender;
    }

    public String getName() {
        return getSender();
    }

    public String getUsername() {
        return getSender();
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setName(String sender) {
        setSender(sender);
    }

    public void setMemberName(String sender) {
        setSender(sender);
    }

    public int getSenderId() {
        return senderId;
    }

    public int getMemberId() {
        return getSenderId();
    }

    public int getSenderKey() {
        return getSenderId();
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public void setMemberId(int senderId) {
        setSenderId(senderId);
    }

    /**
     * "text" or "file".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public int getStatus() {
        return status;
    }

    public int getState() {
        return getStatus();
    }

    public int getStat() {
        return getStatus();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setState(int status) {
        setStatus(status);
    }

    public void setStat(int status) {
        setStatus(status);
    }

    public long getTime() {
        return time;
    }

    public long getDateline() {
        return getTime();
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDateline(long time) {
        setTime(time);
    }

    public boolean isShowDateline() {
        return showDateline;
    }

    public void setShowDateline(boolean showDateline) {
        this.showDateline = showDateline;
    }

    /**
     * The parsed metadata, or null when it is empty or not a JSON object.
     */
    public ChatMetaData getMetaData() {
        // Null or empty text returns at once, before any parse is tried.
        if (TextUtils.isEmpty(metadata)) {
            return null;
        }
        // Each call parses again and builds a new object, so callers that need it often should
        // keep the result. Text that is not a JSON object lands in the catch and gives null.
        try {
            return ChatMetaData.create(new JSONObject(metadata));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The shared file of a "file" message, or null without metadata.
     */
    public FileInfo getFileData() {
        // Without readable metadata no FileInfo is built, so callers must check for null.
        ChatMetaData meta = getMetaData();
        if (meta == null) {
            return null;
        }
        // Copies mount id, dir, full path, file hash, hash and size from the metadata; no other
        // FileInfo fields are set here.
        FileInfo file = new FileInfo();
        file.setMountId(meta.getMount_id());
        file.setDir(meta.getDir());
        file.setFullpath(meta.getFullpath());
        file.setFilehash(meta.getFilehash());
        file.setHash(meta.getHash());
        file.setFilesize(meta.getFilesize());
        return file;
    }
}
