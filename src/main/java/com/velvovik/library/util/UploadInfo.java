package com.velvovik.library.util;

/**
 * SHA-1, size and local path of a file about to be uploaded (StringUtils.getUploadInfo).
 */
public class UploadInfo {
    public String fileHash;
    public long fileSize;
    public String localUrl;
}
