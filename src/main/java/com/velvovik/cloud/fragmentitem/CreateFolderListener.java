/*
 * Confirm callback of the create-folder dialog. It builds a path from FileListFragment's current
 * path and the sanitized name. If SyncFileStore already has that path in the mount, it shows a
 * same-name error inside the dialog. Otherwise it disables the new-folder button and calls
 * uploadFile with an empty string and size 0, and AddDownloadCallback receives the result.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

class CreateFolderListener implements ButtonCallback {

    final FileListFragment owner;
    final TextView tipText;
    final EditText nameEdit;
    final TextView tvErrorTip;

    CreateFolderListener(FileListFragment owner, TextView tipText, EditText nameEdit, TextView tvErrorTip) {
        this.owner = owner;
        this.tipText = tipText;
        this.nameEdit = nameEdit;
        this.tvErrorTip = tvErrorTip;
    }

    @Override
    public void onClick(Dialog dialog) {
        tipText.setText(R.string.tip_is_creating);
        tipText.setVisibility(View.VISIBLE);
        String name = DensityUtil.sanitizeName(nameEdit.getText().toString());
        // The name is followed by a slash: current path docs/ and name a give docs/a/.
        String path = FileListFragment.getInstance().getCurrentPath() + name + "/";
        int mountId = FileListFragment.getInstance().getMountId();

        if (SyncFileStore.getInstance().hasPath(path, mountId)) {
            tipText.setVisibility(View.GONE);
            tvErrorTip.setVisibility(View.VISIBLE);
            tvErrorTip.setText(R.string.tip_same_file_name_exist);
        } else {
            owner.newFolderButton.setEnabled(false);
            // Stored in shareTask so CancelTaskListener can cancel the request.
            owner.shareTask = CloudClient.getInstance().uploadFile(mountId, path, "",
                    0L, new AddDownloadCallback(this, dialog, path, mountId, name), owner.getActivity());
        }
    }
}
