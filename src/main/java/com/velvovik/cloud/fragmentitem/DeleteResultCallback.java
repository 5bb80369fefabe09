/*
 * Handles the server reply to the delete request made by DeleteConfirmListener. Every reply first
 * closes the progress dialog. Status 1 shows a no-network toast. Only request code 34 with a
 * response code of 200 starts DeleteFilesTask. Otherwise the server's error message or a
 * connection-failure toast is shown.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Dialog;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class DeleteResultCallback implements ApiCallback {
    final DeleteConfirmListener parent;
    final Dialog dialog;

    DeleteResultCallback(DeleteConfirmListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onResult(int requestCode, Object result, int statusCode) {
        MessageUtil.dismissDialog(parent.fragment.getActivity());
        if (statusCode == 1) {
            MessageUtil.showToast(R.string.tip_net_is_not_available);
        } else {
            if (requestCode == 34) {
                if (result != null) {
                    BaseResponse response = (BaseResponse) result;
                    if (response.getCode() == 200) {
                        // The confirmation dialog stays open until DeleteFilesTask dismisses it in
                        // onPostExecute.
                        new DeleteFilesTask(this).execute();
                    } else {
                        MessageUtil.showToast(response.getErrorMsg());
                    }
                } else {
                    MessageUtil.showToast(R.string.tip_connect_server_failed);
                }
            }
        }
    }
}
