package com.velvovik.library.data;

/**
 * An audio or video file found by the media store scan.
 */
public class FileEntry {
    private String path;
    private String dateModified;
    private long size;

    public FileEntry(String path, String dateModified, long size) {
        this.path = path;
        this.dateModified = dateModified;
        this.size = size;
    }
}
