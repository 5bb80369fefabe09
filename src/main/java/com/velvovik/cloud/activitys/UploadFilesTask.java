/*
 * AsyncTask used by FolderActivity. Off the UI thread it passes each selected Uri to
 * SyncFileStore.addUpload, adds a FileInfo per Uri to the activity's fileList, and publishes the
 * running success count. The finishing step runs a pending GKApplication action, resumes uploads
 * and reports the count. It then dismisses loadingDialog and, if anything was queued, opens
 * MainViewActivity at the last file's path before finishing the activity.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.velvovik.cloud.GKApplication;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

/**
 * Queues the selected files for upload into the current folder, then opens the main view.
 */
class UploadFilesTask extends AsyncTask<Void, Integer, Integer> {

    final FolderActivity activity;
    final boolean overwrite;

    UploadFilesTask(FolderActivity activity, boolean overwrite) {
        super();
        this.activity = activity;
        this.overwrite = overwrite;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return uploadFiles(voids);
    }

    protected Integer uploadFiles(Void... voids) {
        // fileList is rebuilt on each run. It gets an entry for every Uri, including any that
        // addUpload rejected.
        activity.fileList.clear();
        int successCount = 0;

        for (Uri uri : activity.selectedUris) {
            activity.fileUri = uri;
            boolean success = SyncFileStore.getInstance().addUpload(activity, activity.fileUri, activity.mountId,
                    activity.currentPath, false, DensityUtil.getTimestamp(), overwrite);
            // targetFilePath is overwritten on every pass, so after the loop it names the last
            // selected file. For example, currentPath /a/ plus the name b.txt gives /a/b.txt.
            activity.targetFilePath = activity.currentPath + StringUtils.getFileName(activity, activity.fileUri);
            FileInfo fileInfo = new FileInfo();
            fileInfo.setMountId(activity.mountId);
            fileInfo.setParentPath(activity.currentPath);
            fileInfo.setFullPath(activity.targetFilePath);
            activity.fileList.add(fileInfo);

            if (success) {
                successCount++;
                // Only successes are reported. With three Uris where the second fails, the
                // published values are 1 and then 2.
                publishProgress(successCount);
            }
        }

        return successCount;
    }

    @Override
    protected void onPostExecute(Integer result) {

        onUploadFinished(result);
    }

    protected void onUploadFinished(Integer result) {
        super.onPostExecute(result);

        if (GKApplication.getInstance().hasPendingAction()) {
            GKApplication.getInstance().runPendingAction();
        }
        SyncFileStore.getInstance().resumeUploads();
        MessageUtil.showMessage(String.format(activity.getString(R.string.tip_upload_selected_file_list), result));
        activity.loadingDialog.dismiss();
        // When zero files were queued, the activity just finishes without opening the main view.
        if (result > 0) {
            Intent intent = new Intent(activity, MainViewActivity.class);
            // This is the last file's path from the loop, whether or not that particular file was
            // queued.
            intent.putExtra("fullpath", activity.targetFilePath);
            intent.putExtra("mount_id", activity.mountId);
            intent.putExtra("redirect_file", 0);
            activity.startActivity(intent);

            DebugLog.logDefault("-------->Loop to MainViewActivity");

            GKApplication.getInstance().onRedirectToMain();
        }
        activity.finish();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onUploadProgress(values);
    }

    protected void onUploadProgress(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the latest success count from publishProgress, shown through the
        // upload-queue format string.
        if (activity.loadingDialog != null) {
            activity.progressText.setText(String.format(activity.getString(R.string.format_files_in_upload_queue), values[0]));
        }
    }
}
