/*
 * Click callback that receives a FileListAdapter2, the clicked view and a position.
 */
package com.velvovik.cloud.adapter;

import android.view.View;

public interface MemberItemClickListener {
    void onItemClick(FileListAdapter2 adapter2, View view, int position);
}
