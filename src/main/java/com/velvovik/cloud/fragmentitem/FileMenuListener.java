/*
 * Popup menu callback that maps item index 0 to 4 to: create folder, upload, take photo, record,
 * and open the note editor. Other indexes do nothing, and the id argument is not used.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Intent;

import com.velvovik.cloud.activitys.GKNoteEditorActivity;
import com.velvovik.library.AppConfig;
import com.velvovik.library.popup.ActionPopupWindow;
import com.velvovik.library.popup.ItemClickCallback;

class FileMenuListener implements ItemClickCallback {

    final FileListFragment owner;

    FileMenuListener(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(ActionPopupWindow popupWindow, int index, int id) {
        switch (index) {

            case 0:
                owner.showCreateFolderDialog();
                break;
            case 1:
                owner.showUploadDialog();
                break;
            case 2:
                owner.takePhoto();
                break;
            case 3:
                owner.startRecording();
                break;
            case 4:
                // The note editor gets no intent extras; the current path and mount are stored in
                // AppConfig before it starts.
                AppConfig.setFullPath(owner.getActivity(), owner.currentPath);
                AppConfig.setMountId(owner.getActivity(), owner.mountId);
                owner.startActivity(new Intent(owner.getActivity(), GKNoteEditorActivity.class));
                break;
        }
    }
}
