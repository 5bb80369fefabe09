/*
 * Plain holder for one file's metadata. Values are set only through the eight-argument constructor
 * and there are no setters, so an instance does not change after creation; only path, url, size
 * and modified can be read back.
 */
package com.velvovik.library.data;

public class FileInfo2 {
    private int type;
    private String title;
    private String path;
    private String revision;
    private String hash;
    private String url;
    private long size;
    private long modified;

    /**
     * With this constructor the strings stay null and the numbers stay zero.
     */
    public FileInfo2() {
    }

    public FileInfo2(int type, String title, String path, String revision, String hash, String url, long size, long modified) {
        this.type = type;
        this.title = title;
        this.path = path;
        this.revision = revision;
        this.hash = hash;
        this.url = url;
        this.size = size;
        this.modified = modified;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public long getModified() {
        return modified;
    }
}
