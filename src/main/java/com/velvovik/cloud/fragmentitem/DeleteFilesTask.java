/*
 * After the server confirms a delete, removes each selected file from the local SyncFileStore on a
 * background thread. Then, on the UI thread, it dismisses the confirmation dialog, ends loading,
 * returns the fragment to mode 0 and refreshes it.
 */
package com.velvovik.cloud.fragmentitem;

import android.os.AsyncTask;

import com.velvovik.library.data.FileInfo;
import com.velvovik.library.net.SyncFileStore;

class DeleteFilesTask extends AsyncTask<Void, Integer, Void> {
    private final DeleteResultCallback parent;

    DeleteFilesTask(DeleteResultCallback parent) {
        this.parent = parent;
    }

    protected Void doInBackground(Void... params) {
        int size = parent.parent.selectedFiles.size();
        for (int i = 0; i < size; i++) {
            FileInfo file = parent.parent.selectedFiles.get(i);
            SyncFileStore.getInstance().deleteFile2(file);
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        parent.dialog.dismiss();
        parent.parent.fragment.setLoading(false);
        parent.parent.fragment.setMode(0);
        parent.parent.fragment.refresh();
    }
}
