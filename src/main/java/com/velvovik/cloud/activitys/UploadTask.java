/*
 * Saves an edited note on a background thread, queues its upload and reports back on the UI
 * thread. doInBackground writes contentToSave to notePath as UTF-8 and, only if that write
 * succeeds, adds an upload through SyncFileStore. onPostExecute closes the dialog, then resumes
 * uploads or shows an error tip; when the activity's saving flag is set, success also opens
 * MainViewActivity pointed at the note.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;

import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

class UploadTask extends AsyncTask {
    final MDNotePreviewActivity activity;
    final boolean refresh;

    UploadTask(final MDNotePreviewActivity activity, final boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    // Writes the note to its file and queues it for upload.
    protected Boolean uploadInBackground(final Void... array) {
        Boolean saved = StringUtils.writeFile(this.activity.notePath,
                this.activity.contentToSave, "UTF-8");
        // A failed write skips the upload, so false reaches the UI step and the error tip is
        // shown.
        if (saved) {
            saved = SyncFileStore.getInstance().addUpload(this.activity, this.activity.noteUri,
                    this.activity.displayMode,
                    this.activity.userName, false, 0L,
                    this.refresh);
        }
        return saved;
    }

    protected void onUploadFinished(final Boolean b) {
        super.onPostExecute(b);
        MessageUtil.dismissDialog(this.activity);
        if (b) {
            // Both success paths resume uploads, but only the saving path goes on to start
            // MainViewActivity with refresh_view and a redirect path.
            if (this.activity.saving) {
                SyncFileStore.getInstance().resumeUploads();
                final Intent intent = new Intent(this.activity, MainViewActivity.class);
                intent.putExtra("refresh_view", true);
                // The redirect path is userName joined directly to the file name from noteUri; for
                // example, "a/" and "b.md" give "a/b.md".
                intent.putExtra("redirect_file_path",
                        this.activity.userName
                                + StringUtils.getFileName(this.activity, this.activity.noteUri));
                this.activity.startActivity(intent);
                return;
            }
            SyncFileStore.getInstance().resumeUploads();
        } else {
            MessageUtil.showTip(this.activity, R.string.tip_upload_exception);
        }
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        return this.uploadInBackground();
    }

    @Override
    protected void onPostExecute(final Object o) {
        // The raw AsyncTask type passes the result as Object, so it is cast back to Boolean here.
        this.onUploadFinished((Boolean) o);
    }
}
