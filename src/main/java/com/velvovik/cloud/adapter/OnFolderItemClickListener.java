/*
 * FolderListAdapter calls this with itself, the clicked view and the row position.
 */
package com.velvovik.cloud.adapter;

import android.view.View;

public interface OnFolderItemClickListener {
    void onItemClick(FolderListAdapter adapter, View clickedView, int position);
}
