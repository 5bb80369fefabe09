package com.velvovik.library.data;

/**
 * A notification record: the last chat message of a library, handed to net.ResultListener.
 */
public class RecordData {
    private String memberName;
    private String title;
    private String content;
    private String type;
    private String orgId;

    public RecordData(String memberName, String title, String content, String type, String orgId) {
        this.memberName = memberName;
        this.title = title;
        this.content = content;
        this.type = type;
        this.orgId = orgId;
    }

    public String getMemberName() {
        return memberName;
    }

    /**
     * The title, or the sender's name when none was given.
     */
    public String getTitle() {
        return title != null ? title : memberName;
    }

    public String getContent() {
        return content;
    }

    /**
     * A number in text form (RecordType value).
     */
    public String getType() {
        return type;
    }

    public String getOrgId() {
        return orgId;
    }
}
