/*
 * Opens LinkSettingActivity for the chosen share option of a file. The option's position picks its
 * title from the filedetail_share_items array and is sent as shareAction plus one, so position 0
 * becomes action 1. The file, the mount properties, the mountType as org_id and the entId go
 * along.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Intent;

import com.velvovik.cloud.activitys.LinkSettingActivity;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.popup.ActionPopupWindow;
import com.velvovik.library.popup.ItemClickCallback;
import com.velvovik.yunku.cywp.R;

class ShareItemSelectListener implements ItemClickCallback {
    private final FileInfo fileData;
    private final FileListFragment fragment;

    ShareItemSelectListener(FileListFragment fragment, FileInfo fileData) {
        this.fragment = fragment;
        this.fileData = fileData;
    }

    public void onItemClick(ActionPopupWindow actionPopupWindow, int position, int tag) {
        // The position must be a valid index into the share items array, or this lookup throws.
        String shareName = fragment.getResources().getStringArray(R.array.filedetail_share_items)[position];
        Intent intent = new Intent(fragment.getActivity(), LinkSettingActivity.class);
        intent.putExtra("shareAction", position + 1);
        intent.putExtra("shareTitle", shareName);
        intent.putExtra("filedata", fileData);
        intent.putExtra("mount_property_data", fragment.mountPropertyData);
        intent.putExtra("org_id", fragment.mountType);
        intent.putExtra("ent_id", fragment.entId);
        fragment.startActivity(intent);
    }
}
