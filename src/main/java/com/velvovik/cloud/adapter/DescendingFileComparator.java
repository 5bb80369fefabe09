/*
 * Comparator for FileInfo items. Lower type values sort first, then larger sizes, then older
 * modification times, then sort names in natural String order.
 */
package com.velvovik.cloud.adapter;

import com.velvovik.library.data.FileInfo;

import java.util.Comparator;

class DescendingFileComparator implements Comparator<Object> {

    final FileListAdapter2 fileList;

    DescendingFileComparator(FileListAdapter2 fileList) {
        this.fileList = fileList;
    }

    @Override
    public int compare(Object obj1, Object obj2) {

        // Non-FileInfo arguments make these casts throw ClassCastException.
        FileInfo fileInfo1 = (FileInfo) obj1;
        FileInfo fileInfo2 = (FileInfo) obj2;

        if (fileInfo1.getType() < fileInfo2.getType()) {
            return -1;
        } else if (fileInfo1.getType() > fileInfo2.getType()) {
            return 1;
        } else if (fileInfo1.getSize() < fileInfo2.getSize()) {
            // Size order runs opposite to the other keys. For example, 10 bytes against 5 returns
            // -1, putting the larger file first.
            return 1;
        } else if (fileInfo1.getSize() > fileInfo2.getSize()) {
            return -1;
        } else if (fileInfo1.getModifiedTime() < fileInfo2.getModifiedTime()) {
            return -1;
        } else if (fileInfo1.getModifiedTime() > fileInfo2.getModifiedTime()) {
            return 1;
        } else {
            return fileInfo1.getSortName().compareTo(fileInfo2.getSortName());
        }
    }
}
