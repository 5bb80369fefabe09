/*
 * Background task that queues the URI from a result intent for upload into the fragment's current
 * mount and path, then resumes the upload queue once the add succeeds. On the UI thread, only a
 * successful add dismisses the loading dialog, sets the keyword to the new file's path and
 * refreshes the list.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Intent;
import android.os.AsyncTask;

import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;

class UploadIntentTask extends AsyncTask<Void, Void, Boolean> {

    final FileListFragment owner;
    final Intent intent;

    UploadIntentTask(FileListFragment fragment, Intent intent) {
        super();
        this.owner = fragment;
        this.intent = intent;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = SyncFileStore.getInstance().addUpload(owner.getActivity(),
                intent.getData(), owner.mountId, owner.currentPath, false, 0L, false);

        if (result) {
            SyncFileStore.getInstance().resumeUploads();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            MessageUtil.dismissLoading(owner.getActivity());
            // The keyword is the current path plus the file name read from the URI, for example
            // docs/ and a.jpg give docs/a.jpg.
            String fileName = StringUtils.getFileNameFromUri(owner.getActivity(), intent.getData());
            owner.setKeyword(owner.currentPath + fileName);
            owner.refresh();
        }
    }
}
