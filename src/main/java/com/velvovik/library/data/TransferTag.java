package com.velvovik.library.data;

/**
 * Tag of a file row's progress bar: the upload it shows.
 */
public class TransferTag {
    private String fullPath;
    private int mountId;
    private String fileHash;

    public TransferTag(String fullPath, int mountId, String fileHash) {
        this.fullPath = fullPath;
        this.mountId = mountId;
        this.fileHash = fileHash;
    }

    public String getFullPath() {
        return fullPath;
    }

    public int getMountId() {
        return mountId;
    }

    public String getFileHash() {
        return fileHash;
    }
}
