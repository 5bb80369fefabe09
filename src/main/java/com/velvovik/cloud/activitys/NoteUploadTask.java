/*
 * Saves and queues a note on a background thread. It writes the HTML to index.html in the temp
 * directory, zips that file with the resource folder into the note's file, and registers the file
 * for upload with the sync store. On the main thread it closes the progress dialog and, on
 * success, resumes uploads and opens the main view once the upload finishes.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;

import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.PathUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.io.IOException;

class NoteUploadTask extends AsyncTask<Void, Void, Boolean> {
    final String content;
    final boolean syncFlag;
    final GKNoteEditorActivity activity;

    NoteUploadTask(GKNoteEditorActivity activity, String content,
                             boolean vBoolean) {
        this.activity = activity;
        this.content = content;
        this.syncFlag = vBoolean;
    }

    @Override
    protected Boolean doInBackground(Void... vVoids) {
        String folder = PathUtil.getTempDir();
        String htmlPath = folder + "index.html";
        String resPath = folder + "resource";
        boolean result = StringUtils.writeFile(htmlPath, content, "UTF-8");
        // Each step runs only if the one before it succeeded, and a zip IOException turns the
        // result false.
        if (result) {
            try {
                DensityUtil.zipFiles(new String[]{htmlPath,
                        resPath},
                        activity.noteUri.getPath());
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
            if (result) {
                result = SyncFileStore.getInstance().addUpload(activity,
                        activity.noteUri, activity.mountId,
                        activity.folderPath, false, 0L, syncFlag);
                // The activity's content is updated once the upload is requested, whatever
                // addUpload returned.
                activity.content = content;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean vBoolean) {
        super.onPostExecute(vBoolean);
        MessageUtil.dismissProgressDialog(activity);

        if (vBoolean) {
            SyncFileStore.getInstance().resumeUploads();
            activity.runAfterUpload(new NoteUploadFinishCallback(this));
        } else {
            MessageUtil.showMessage(activity, R.string.tip_upload_exception);
        }
    }

}
