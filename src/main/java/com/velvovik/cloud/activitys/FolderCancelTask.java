/*
 * Deletes each entry of the folder activity's file list through SyncFileStore on a worker thread,
 * then dismisses the progress dialog the cancel listener opened. The activity is reached through
 * that listener.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;

import com.velvovik.library.data.FileInfo;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.MessageUtil;

class FolderCancelTask extends AsyncTask {
    final FolderCancelListener owner;

    FolderCancelTask(FolderCancelListener c2) {
        super();
        owner = c2;
    }

    protected Void cancelTransfers(Void... params) {
        // An empty list deletes nothing, and the dialog is still dismissed afterwards.
        for (FileInfo ff : owner.activity.fileList) {
            SyncFileStore.getInstance().deleteFile2(ff);
        }
        return null;
    }

    protected void onCancelFinished(Void v) {
        super.onPostExecute(v);
        MessageUtil.dismissProgressDialog(owner.activity);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return cancelTransfers((Void[]) params);
    }
    @Override
    protected void onPostExecute(Object result) {
        onCancelFinished((Void) result);
    }
}
