/*
 * Routes taps in the upload screen's local file list: a parent entry in the first row opens the
 * parent folder, and any other item is opened through the activity.
 */
package com.velvovik.cloud.activitys;

import android.view.View;
import android.widget.AdapterView;

import com.velvovik.library.data.LocalFileItem;

class FileItemClickListener implements AdapterView.OnItemClickListener {
    final FileUploadActivity activity;

    FileItemClickListener(FileUploadActivity a) {
        activity = a;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        LocalFileItem ff;
        ff = (LocalFileItem) parent
                .getItemAtPosition(position);
        // Both conditions must hold, so a parent item at any other position goes to openItem.
        if (position == 0 && ff.isParent()) {
            activity.openParentFolder(ff);
        } else {
            activity.openItem(ff);
        }
    }
}
