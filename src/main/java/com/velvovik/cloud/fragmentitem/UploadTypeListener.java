/*
 * Opens FileUploadActivity for the current folder after the user picks an upload type from a list.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Intent;

import com.velvovik.cloud.activitys.FileUploadActivity;
import com.velvovik.library.dialog.ItemCallback;

class UploadTypeListener implements ItemCallback {

    final FileListFragment fragment;

    UploadTypeListener(FileListFragment fileListFragment) {
        fragment = fileListFragment;
    }

    @Override
    public void onItemSelected(int position) {
        Intent intent = new Intent(fragment.getActivity(), FileUploadActivity.class);
        intent.putExtra("mount_id", fragment.mountId);
        // action_type is always 3, and the current path and mount id tell the upload screen where
        // to put the files.
        intent.putExtra("action_type", 3);
        intent.putExtra("path", fragment.currentPath);
        // The org_id extra carries the fragment's mountType value.
        intent.putExtra("org_id", fragment.mountType);
        // Positions 0 to 4 map to uploadType 1 to 5. Any other position starts the activity with
        // no uploadType extra.
        switch (position) {
            case 0:
                intent.putExtra("uploadType", 1);
                break;
            case 1:
                intent.putExtra("uploadType", 2);
                break;
            case 2:
                intent.putExtra("uploadType", 3);
                break;
            case 3:
                intent.putExtra("uploadType", 4);
                break;
            case 4:
                intent.putExtra("uploadType", 5);
                break;
        }
        fragment.startActivity(intent);
    }
}
