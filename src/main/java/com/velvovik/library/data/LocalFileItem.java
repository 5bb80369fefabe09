/*
 * Snapshots one File at construction: name, absolute path, length, modified time and whether it is
 * a directory. Header and selected flags start false and are set later by callers. isParent and
 * isChecked only return isHeader and isSelected.
 */
package com.velvovik.library.data;

import java.io.File;

/**
 * One local file or folder in the upload picker, or the "go up" header row.
 */
public class LocalFileItem {
    private String name;
    private String path;
    private long size;
    private long modifiedTime;
    private boolean directory;
    private boolean header;
    private boolean selected;

    public LocalFileItem(File file) {
        this.name = file.getName();
        this.path = file.getAbsolutePath();
        // File.length() gives 0 for a missing file, and its value for a directory is not a file
        // size.
        this.size = file.length();
        // lastModified is in milliseconds and is cut down to whole seconds, e.g. 1500 ms becomes
        // 1.
        this.modifiedTime = file.lastModified() / 1000;
        this.directory = file.isDirectory();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    /**
     * Seconds.
     */
    public long getModifiedTime() {
        return modifiedTime;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isParent() {
        return isHeader();
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isChecked() {
        return isSelected();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
