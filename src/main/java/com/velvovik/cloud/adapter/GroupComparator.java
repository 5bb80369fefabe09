/*
 * Orders EnterpriseInfo objects by ascending enterprise id, comparing explicitly instead of
 * subtracting, so large ids cannot overflow.
 */
package com.velvovik.cloud.adapter;

import com.velvovik.library.data.EnterpriseInfo;

import java.util.Comparator;

public class GroupComparator implements Comparator<Object> {
    @Override
    public int compare(Object arg0, Object arg1) {
        EnterpriseInfo group0 = (EnterpriseInfo) arg0;
        EnterpriseInfo group1 = (EnterpriseInfo) arg1;

        return group0.getEntId() > group1.getEntId() ? 1 : (group0.getEntId() < group1.getEntId() ? -1 : 0);
    }
}
