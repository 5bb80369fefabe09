/*
 * Starts a rename from the rename dialog. It rejects a name already shown in the list, otherwise
 * disables the rename button and sends the request to CloudClient. The reply goes to
 * RenameResultCallback with the new full path, the dialog and the name.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.yunku.cywp.R;

class RenameConfirmListener implements ButtonCallback {
    final FileListFragment fragment;
    final TextView statusView;
    final EditText nameView;
    final TextView errorView;
    final FileInfo item;

    RenameConfirmListener(FileListFragment fileListFragment, TextView statusView, EditText nameView, TextView errorView, FileInfo item) {
        fragment = fileListFragment;
        this.statusView = statusView;
        this.nameView = nameView;
        this.errorView = errorView;
        this.item = item;
    }

    @Override
    public void onClick(Dialog dialog) {
        statusView.setText(R.string.tip_is_renaming);
        statusView.setVisibility(View.VISIBLE);

        String name = nameView.getText().toString();
        // Uses an exact, case-sensitive String.equals against the names in the adapter. Keeping
        // the item's current name is therefore also rejected as a duplicate.
        for (FileInfo fileInfo : fragment.adapter.getItems()) {
            if (fileInfo.getFileName().equals(name)) {
                statusView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(R.string.tip_same_file_name_exist);
                return;
            }
        }

        // Stays disabled until RenameResultCallback re-enables it.
        fragment.renameButton.setEnabled(false);
        String srcPath = item.getFullPath();
        // Folders (type 1) get a trailing slash. With parent path "docs/" and name "a", a folder
        // becomes "docs/a/" and a file becomes "docs/a".
        String destPath = item.getParentPath() + name + (item.getType() == 1 ? "/" : "");
        fragment.loadTask = CloudClient.getInstance().renameFile(item.getMountId(), srcPath, name, new RenameResultCallback(this, destPath, dialog, name));
    }

}
