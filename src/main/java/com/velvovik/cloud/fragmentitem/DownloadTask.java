/*
 * Background task that queues the fragment's camera image URI for upload into its current mount
 * and path. It resumes the upload queue once the add succeeds. On the UI thread it then dismisses
 * the loading dialog and, on success, sets the keyword to the new file's path and refreshes.
 */
package com.velvovik.cloud.fragmentitem;

import android.os.AsyncTask;

import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;

class DownloadTask extends AsyncTask<Void, Void, Boolean> {

    final FileListFragment owner;

    DownloadTask(FileListFragment fragment) {
        super();
        this.owner = fragment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = SyncFileStore.getInstance().addUpload(owner.getActivity(),
                owner.cameraImageUri, owner.mountId, owner.currentPath, false, 0L, false);

        if (result) {
            SyncFileStore.getInstance().resumeUploads();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Dismissed whatever the result; the keyword and refresh follow only on success.
        MessageUtil.dismissLoading(owner.getActivity());
        if (result) {
            String fileName = StringUtils.getFileNameFromUri(owner.getActivity(), owner.cameraImageUri);
            owner.setKeyword(owner.currentPath + fileName);
            owner.refresh();
        }
    }
}
