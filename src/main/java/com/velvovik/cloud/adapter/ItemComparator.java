/*
 * Comparator for sorting FileListAdapter2 rows; it casts each entry to FileInfo, so the list must
 * hold only FileInfo objects.
 */
package com.velvovik.cloud.adapter;

import com.velvovik.library.data.FileInfo;

import java.util.Comparator;

class ItemComparator implements Comparator<Object> {
    final FileListAdapter2 adapter;

    ItemComparator(FileListAdapter2 adapter) {
        this.adapter = adapter;
    }

    // Higher priority first, then ascending order, then by sort key
    @Override
    public int compare(Object lhs, Object rhs) {
        final FileInfo leftItem = (FileInfo) lhs;
        final FileInfo rightItem = (FileInfo) rhs;

        if (leftItem.getSortPriority() > rightItem.getSortPriority()) {
            return -1;
        } else if (leftItem.getSortPriority() < rightItem.getSortPriority()) {
            return 1;
        } else {

            if (leftItem.getSortOrder() < rightItem.getSortOrder()) {
                return -1;
            } else if (leftItem.getSortOrder() > rightItem.getSortOrder()) {
                return 1;
            } else {
                // The sort key decides only when both priority and order tie, so items with
                // priority 1 and order 3 compare by key, while priority 2 comes before priority 1
                // whatever the order.
                return leftItem.getSortKey().compareTo(rightItem.getSortKey());
            }

        }

    }
}
