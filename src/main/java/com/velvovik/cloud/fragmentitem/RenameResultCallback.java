/*
 * Handles the server's reply to a rename, identified by requestCode 12. On code 200 it starts
 * RenameTask to update the local store and the list. Otherwise it shows the reason in the dialog's
 * status view and leaves the dialog open.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Dialog;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.FileOperationResult;
import com.velvovik.yunku.cywp.R;

class RenameResultCallback implements ApiCallback {

    final RenameConfirmListener parent;
    final String destPath;
    final Dialog dialog;
    final String name;

    RenameResultCallback(RenameConfirmListener renameConfirmListener, String destPath, Dialog dialog, String name) {
        parent = renameConfirmListener;
        this.destPath = destPath;
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public void onResult(int requestCode, Object response, int error) {
        // Re-enabled before any branch, so the user can retry after a failure.
        parent.fragment.renameButton.setEnabled(true);
        // Error 1 means no network. A reply with a different requestCode changes only the button.
        if (error == 1) {
            parent.statusView.setText(R.string.tip_net_is_not_available);
        } else if (requestCode == 12) {
            if (response != null) {
                FileOperationResult result = (FileOperationResult) response;
                if (result.getCode() == 200) {
                    // The dialog is dismissed by RenameTask.onPostExecute, not here. The task is
                    // stored in the fragment's uploadTask field.
                    parent.fragment.uploadTask = new RenameTask(this).execute();
                } else {
                    parent.statusView.setText(result.getErrorMsg());
                }
            } else {
                parent.statusView.setText(R.string.tip_connect_server_failed);
            }
        }
    }

}
