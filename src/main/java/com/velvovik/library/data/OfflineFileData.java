/*
 * Holds a cached file's name, hash and local path. Only the constructor sets them, and no getter
 * checks or changes them, so nulls pass through.
 */
package com.velvovik.library.data;

/**
 * One file kept in the offline cache.
 */
public class OfflineFileData {
    private String fileName;
    private String fileHash;
    private String localPath;

    public OfflineFileData(String fileName, String fileHash, String localPath) {
        this.fileName = fileName;
        this.fileHash = fileHash;
        this.localPath = localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getLocalPath() {
        return localPath;
    }
}
