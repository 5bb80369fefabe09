/*
 * Handles an API reply for a note. A network failure shows a toast. Otherwise a 200 reply sets the
 * file's lock state to 2 in the sync store and marks the content modified, and in either case the
 * menu refresh is queued to run after sync.
 */
package com.velvovik.cloud.activitys;

import android.view.MenuItem;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class NoteSyncCallback implements ApiCallback {
    final GKNoteEditorActivity activity;
    final FileInfo file;
    final MenuItem menuItem;

    NoteSyncCallback(GKNoteEditorActivity activity, FileInfo file,
                     MenuItem menuItem) {
        this.activity = activity;
        this.file = file;
        this.menuItem = menuItem;
    }

    @Override
    public void onResult(int vId, Object vData, int status) {
        // Status 1 is treated as no network; vData is read only in the other branch, and on status
        // 1 the menu refresh is skipped.
        if (status == 1) {
            MessageUtil.showToast(R.string.tip_net_is_not_available);
        } else {
            BaseResponse response = (BaseResponse) vData;
            if (response.getCode() == 200) {
                SyncFileStore.getInstance().updateLock(file.getMountId(),
                        file.getFullPath(), 2);
                activity.contentModified = true;
            }
            activity.runAfterSync(new NoteMenuRefreshCallback(this));
        }
    }
}
