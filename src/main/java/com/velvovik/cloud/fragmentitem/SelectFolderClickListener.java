/*
 * Opens FolderActivity in file-selection mode for the chat's mount. It passes dirType as mount_id,
 * the title, the entId and the mount properties. The chosen result comes back under request code
 * 1014.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Intent;
import android.view.View;

import com.velvovik.cloud.activitys.FolderActivity;

class SelectFolderClickListener implements View.OnClickListener {
    private final ChatFragment fragment;

    SelectFolderClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), FolderActivity.class);
        intent.putExtra("mount_id", fragment.dirType);
        intent.putExtra("name", fragment.chatTitle);
        intent.putExtra("ent_id", fragment.entId);
        intent.putExtra("mount_property_data", fragment.mountProperty);
        intent.putExtra("folder_action", "selelct_file");
        fragment.startActivityForResult(intent, 1014);
    }
}
