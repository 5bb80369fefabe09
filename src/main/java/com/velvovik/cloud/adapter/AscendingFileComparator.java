/*
 * Comparator for FileInfo items. Higher type values sort first, then older modification times,
 * then sort names in natural String order.
 */
package com.velvovik.cloud.adapter;

import com.velvovik.library.data.FileInfo;

import java.util.Comparator;

class AscendingFileComparator implements Comparator<Object> {

    final FileListAdapter2 fileList;

    AscendingFileComparator(FileListAdapter2 fileList) {
        this.fileList = fileList;
    }

    @Override
    public int compare(Object obj1, Object obj2) {

        // Both arguments must be FileInfo, or these casts throw ClassCastException.
        FileInfo fileInfo1 = (FileInfo) obj1;
        FileInfo fileInfo2 = (FileInfo) obj2;

        // For example, type 1 against type 0 returns -1, so the type-1 item comes first.
        if (fileInfo1.getType() > fileInfo2.getType()) {
            return -1;
        } else if (fileInfo1.getType() < fileInfo2.getType()) {
            return 1;
        } else if (fileInfo1.getModifiedTime() < fileInfo2.getModifiedTime()) {
            return -1;
        } else if (fileInfo1.getModifiedTime() > fileInfo2.getModifiedTime()) {
            return 1;
        } else {
            return fileInfo1.getSortName().compareTo(fileInfo2.getSortName());
        }
    }
}
