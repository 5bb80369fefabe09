package com.velvovik.library.net;

/**
 * One row of the transfers table (NetInfoColumns.CONTENT_URI), as read by TransferDao.getItemById.
 * Type 1 rows are downloads: uri is the server path and localPath the local file. Type 2 rows are
 * uploads: uri (fileUri) is the local file and fullpath the server path.
 */
public class TransferItem {
    public long id;
    public String uri;
    public String fileUri;
    public String localPath;
    public String mimeType;
    public String name;
    public String filename;
    public int state;
    public int type;
    public String hash;
    public long transferredSize;
    public long totalSize;
    public long filesize;
    public String fullpath;
    public int mountId;
    /** The dateline sent with the upload request (createdateline column). */
    public int uploadOption;
    /** The sync flag: 0 for transfers the user started, which announce their end by broadcast. */
    public int silentMode;

    public TransferItem(long id, String uri, String data, String mimeType, String title, int status,
                        int type, long lastModified, String hash, long current, long total,
                        int operation, String serverPath, int mountId, int sync,
                        String fileVersion, int createDateline) {
        this.id = id;
        this.uri = uri;
        this.fileUri = uri;
        this.localPath = data;
        this.mimeType = mimeType;
        this.name = title;
        this.filename = title;
        this.state = status;
        this.type = type;
        this.hash = hash;
        this.transferredSize = current;
        this.totalSize = total;
        this.filesize = total;
        this.fullpath = serverPath;
        this.mountId = mountId;
        this.silentMode = sync;
        this.uploadOption = createDateline;
    }

    @Override
    public String toString() {
        return "TransferItem [id=" + id + ", uri=" + uri + ", type=" + type + ", state=" + state
                + ", mountId=" + mountId + ", fullpath=" + fullpath + ", total=" + totalSize + "]";
    }
}
