/*
 * Finishes a rename that the server accepted. The background step updates SyncFileStore. The UI
 * thread then closes the dialog, updates the item and refreshes the list.
 */
package com.velvovik.cloud.fragmentitem;

import android.os.AsyncTask;

import com.velvovik.library.net.SyncFileStore;

class RenameTask extends AsyncTask<Void, Void, Void> {

    final RenameResultCallback parent;

    RenameTask(RenameResultCallback renameResultcallback) {
        parent = renameResultcallback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs before the item is changed, so the store receives the item with its old full path
        // along with the new one.
        SyncFileStore.getInstance().renameFile2(parent.parent.item, parent.destPath);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        parent.dialog.dismiss();
        parent.parent.fragment.setKeyword(parent.destPath);
        // The item's path and name are updated only after the store update, which keeps the old
        // path available to doInBackground.
        parent.parent.item.setFullPath(parent.destPath);
        parent.parent.item.setFileName(parent.name);
        parent.parent.fragment.setLoading(false);
        parent.parent.fragment.refresh();
    }

}
