/*
 * Processes the upload screen's checked items on a worker thread according to uploadMode. Mode 3
 * queues each item for upload to the remote path and records it in uploadFiles, which the cancel
 * task later deletes from; mode 4 copies each item into a local target directory. The running
 * count of accepted uploads is published as progress. On finish a toast reports the count, the
 * progress dialog closes, mode 3 may open the main view, and the activity always finishes.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.library.AppConfig;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.LocalFileItem;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.io.File;

class UploadSelectedTask extends AsyncTask {
    final FileUploadActivity activity;
    final boolean overwrite;

    UploadSelectedTask(FileUploadActivity a, boolean o2) {
        super();
        activity = a;
        overwrite = o2;
    }

    protected Integer uploadSelected(Void... params) {
        // Clearing first means uploadFiles holds only this run's entries.
        activity.uploadFiles.clear();
        int count = 0;
        boolean success;
        String filepath;
        for (Object item : activity.selectedItems) {
            LocalFileItem ff = (LocalFileItem) item;
            if (ff.isChecked()) {
                success = false;
                filepath = ff.getPath();
                Uri data = Uri.parse("file://" + filepath);
                switch (activity.uploadMode) {
                case 4:
                    // copied files are not counted as uploaded
                    File targetFile = new File(filepath);
                    String targetFilePath = "";
                    // targetType 1 selects the primary target directory and 2 the secondary one;
                    // the target path is that directory followed by the file name.
                    if (activity.targetType == 1)
                        targetFilePath = AppConfig.getPrimaryTargetDir() + ff.getName();
                    else if (activity.targetType == 2)
                        targetFilePath = AppConfig.getSecondaryTargetDir() + ff.getName();
                    StringUtils.copyFile(targetFile, new File(targetFilePath));
                    break;
                case 3:
                    // Each file is queued with the current timestamp and the overwrite choice
                    // given to this task.
                    success = SyncFileStore.getInstance().addUpload(activity, data, activity.entId, activity.remotePath, false,
                            DensityUtil.getTimestamp(), overwrite);
                    // Only the first item sets redirectFilePath, and only if it was empty before
                    // this run.
                    if (TextUtils.isEmpty(activity.redirectFilePath))
                        activity.redirectFilePath = activity.remotePath + ff.getName();
                    FileInfo ff2 = new FileInfo();
                    ff2.setMountId(activity.entId);
                    ff2.setDir(activity.remotePath);
                    ff2.setFullpath(activity.remotePath + ff.getName());
                    // The record holds the mount id, directory and full path of the remote target.
                    activity.uploadFiles.add(ff2);
                    break;
                }
                // Example: three checked files of which two are accepted publish 1, then 2, and
                // return 2.
                if (success) {
                    ++count;
                    publishProgress(new Integer[]{count});
                }
            }
        }
        return count;
    }

    protected void onUploadFinished(Integer result) {
        super.onPostExecute(result);
        Intent intent;
        switch (activity.uploadMode) {
        case 4:
            String successTips = String.format(activity.getString(R.string.tip_upload_selected_file_list), result);
            MessageUtil.showToast(successTips);
            activity.progressDialog.dismiss();
            intent = new Intent();
            activity.setResult(Activity.RESULT_OK, intent);
            break;
        case 3:
            if (GKApplication.getInstance().hasPendingWork())
                GKApplication.getInstance().finishPendingWork();
            SyncFileStore.getInstance().resumeUploads();
            String successTips2 = String.format(activity.getString(R.string.tip_upload_selected_file_list), result);
            MessageUtil.showToast(successTips2);
            activity.progressDialog.dismiss();
            // The main view opens only if at least one upload was accepted, with a refresh flag
            // and the path to redirect to.
            if (result > 0) {
                intent = new Intent(activity, MainViewActivity.class);
                intent.putExtra("refresh_view", true);
                intent.putExtra("redirect_file_path", activity.redirectFilePath);
                activity.startActivity(intent);
            }
            break;
        }
        activity.finish();
    }

    protected void onUploadProgress(Integer... values) {
        super.onProgressUpdate(values);
        // Progress is written only while a progress dialog exists; values[0] is the latest count.
        if (activity.progressDialog != null) {
            activity.progressText.setText(String.format(activity.getString(R.string.format_files_in_upload_queue),
                    values[0]));
        }
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return uploadSelected((Void[]) params);
    }
    @Override
    protected void onPostExecute(Object result) {
        onUploadFinished((Integer) result);
    }
    @Override
    protected void onProgressUpdate(Object[] values) {
        onUploadProgress((Integer[]) values);
    }
}
