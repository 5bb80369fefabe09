/*
 * Receives a tap on a mount entry as section and child positions within a sectioned list.
 */
package com.velvovik.cloud.adapter;

import android.view.View;
import android.widget.AdapterView;

public interface OnShareMountItemClickListener {
    void onShareMountItemClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, long id);
}
