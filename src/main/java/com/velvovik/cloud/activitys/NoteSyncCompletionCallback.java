/*
 * Handles an API reply for a note. It closes the progress dialog, then either shows a network
 * toast or, on a 200 reply, sets the file's lock state to 0 in the sync store and runs the
 * callback.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.callback.SimpleCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class NoteSyncCompletionCallback implements ApiCallback {
    final GKNoteEditorActivity activity;
    final FileInfo file;
    final SimpleCallback callback;

    NoteSyncCompletionCallback(GKNoteEditorActivity activity,
                               FileInfo file, SimpleCallback callback) {
        this.activity = activity;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void onResult(int vId, Object vData, int status) {
        // The dialog is dismissed before the status check so it closes on every outcome.
        MessageUtil.dismissProgressDialog(activity);
        if (status == 1) {
            MessageUtil.showToast(R.string.tip_net_is_not_available);
        } else {
            BaseResponse response = (BaseResponse) vData;
            if (response.getCode() == 200) {
                SyncFileStore.getInstance().updateLock(file.getMountId(),
                        file.getFullPath(), 0);
            }
            // The callback runs for any reply that is not a network failure, even a non-200 code,
            // and never runs on status 1.
            callback.onDone();
        }
    }
}
