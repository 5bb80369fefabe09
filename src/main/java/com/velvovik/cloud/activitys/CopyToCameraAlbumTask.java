/*
 * Copies a gallery photo's locally cached thumbnail into the device camera folder on a background
 * thread. It then asks the media scanner to index the copy, and after closing the progress dialog
 * it reports the outcome with a toast.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.velvovik.library.AppConfig;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.io.File;

class CopyToCameraAlbumTask extends AsyncTask<Void, Void, Boolean> {
    final GalleryUrlActivity activity;
    final FileInfo photo;
    /**
     * Holds the task result, which is true only after copyFile succeeds.
     */
    boolean copied = false;

    CopyToCameraAlbumTask(GalleryUrlActivity activity, FileInfo photo) {
        this.activity = activity;
        this.photo = photo;
    }

    @Override
    protected Boolean doInBackground(Void... vVoids) {

        // toPath is the copy source: the cached thumbnail located by the photo's hash.
        String fromPath = AppConfig.getThumbnailPath(photo.getFileHash());
        File toPath = new File(fromPath);

        // The destination is DCIM/Camera under external storage, named after the photo's file
        // name.
        String path = Environment.getExternalStorageDirectory().toString()
                + "/DCIM/Camera/" + photo.getFileName();
        File file = new File(path);
        if (toPath.exists()) {
            if (StringUtils.copyFile(toPath, file)) {
                copied = true;
                // The scan broadcast makes the new file show up in gallery apps without a full
                // media rescan.
                Intent i2 = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(path)));
                activity.sendBroadcast(i2);
            } else {
                copied = false;
            }
        } else {
            // With no cached thumbnail, the cache directory is created if it is absent and the
            // task reports failure.
            if (!toPath.getParentFile().isDirectory()) {
                toPath.getParentFile().mkdirs();
            }
            copied = false;
        }
        return copied;

    }

    @Override
    protected void onPostExecute(Boolean vBoolean) {
        super.onPostExecute(vBoolean);
        MessageUtil.dismissProgressDialog(activity);
        if (vBoolean) {
            MessageUtil.showToast(
                    R.string.toast_add_cellphone_photo_success);
        } else {
            MessageUtil.showToast(
                    R.string.toast_add_cellphone_photo_fail);
        }
    }
}
