/*
 * Orders local file items so that directories come before files, and items of the same kind sort
 * by name.
 */
package com.velvovik.cloud.activitys;

import java.util.Comparator;

import com.velvovik.library.data.LocalFileItem;

public class FileComparator implements Comparator<Object> {
    public int compare(Object o1, Object o2) {
        LocalFileItem f1 = (LocalFileItem) o1;
        LocalFileItem f2 = (LocalFileItem) o2;
        if (f1.isDirectory() != f2.isDirectory()) {
            return f1.isDirectory() ? -1 : 1;
        } else {
            // String.compareTo is case-sensitive: "B" sorts before "a" because uppercase letters
            // have lower code points.
            return (f1
                    .getName().compareTo(
                            (f2.getName())));
        }
    }
}
