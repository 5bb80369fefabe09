/*
 * Queues one file from the modify screen for upload in the background and reacts on the main
 * thread. On success it clears the outside-opened flag and resumes uploads. If the user confirmed
 * the upload and the permission set allows reading or writing, it also opens the main view at the
 * uploaded file's path. A failed enqueue shows an error toast.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;

import com.velvovik.library.AppConfig;
import com.velvovik.library.data.PermissionSet;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

class FileModifyTask extends AsyncTask {
    final FileModifyActivity activity;
    final boolean forceUpdate;
    final PermissionSet entry;

    FileModifyTask(FileModifyActivity a, boolean u, PermissionSet en) {
        super();
        activity = a;
        forceUpdate = u;
        entry = en;
    }

    protected Boolean uploadInBackground(Void... params) {
        // The file goes to mount entId with a zero timestamp. token is passed in the remote-path
        // position and later prefixes the file name to form fullpath; forceUpdate is passed
        // through as the last argument.
        return SyncFileStore.getInstance().addUpload(activity, activity.fileUri, activity.entId, activity.token, false, 0L, forceUpdate);
    }

    protected void handleUploadResult(Boolean success) {
        super.onPostExecute(success);
        // The Boolean is unboxed here, so a null result would throw NullPointerException.
        if (success) {
            AppConfig.setOutsideOpened(activity, false);
            if (activity.uploadConfirmed) {
                SyncFileStore.getInstance().resumeUploads();
                if (entry.canRead() || entry.canWrite()) {
                    Intent intent = new Intent(activity, MainViewActivity.class);
                    // Example: token "docs/" and file name "a.txt" give fullpath "docs/a.txt",
                    // sent together with the mount id.
                    intent.putExtra("fullpath", activity.token + StringUtils.getFileName(activity, activity.fileUri));
                    intent.putExtra("mount_id", activity.entId);
                    intent.putExtra("redirect_file", 0);
                    activity.startActivity(intent);
                } else {
                    MessageUtil.showLongToast(activity.getString(R.string.view_this_folder));
                }
            } else {
                SyncFileStore.getInstance().resumeUploads();
            }
        } else {
            MessageUtil.showToast(activity, R.string.tip_upload_exception);
        }
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return uploadInBackground();
    }
    @Override
    protected void onPostExecute(Object result) {
        handleUploadResult((Boolean) result);
    }
}
