/*
 * Opens a note on a background thread. It unzips the note archive into the temp directory and
 * reads its index.html as UTF-8; on the main thread it stores that text on the activity and shows
 * the editor or the viewer, depending on editMode.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;

import com.velvovik.library.callback.SimpleCallback;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.PathUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.io.File;
import java.io.IOException;

class NoteLoadTask extends AsyncTask<Void, Void, String> {
    final GKNoteEditorActivity activity;
    final SimpleCallback callback;

    NoteLoadTask(GKNoteEditorActivity activity,
                           SimpleCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... vVoids) {
        String path = PathUtil.getTempDir();
        try {
            DensityUtil.unzipFile(activity.noteUri.getPath(), path);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed unzip returns null, which onPostExecute treats as an open error.
            return null;
        }

        return StringUtils.readFile(path + File.separator + "index.html", "UTF-8");
    }

    @Override
    protected void onPostExecute(String vString) {
        super.onPostExecute(vString);

        // The callback runs only after the content is set and a view is shown; on failure only a
        // toast appears and the callback never runs.
        if (vString != null) {
            activity.content = vString;
            if (activity.editMode) {
                activity.showEditor();
            } else {
                activity.showViewer();
            }
            callback.onDone();
        } else {
            MessageUtil.showToast(R.string.tip_open_file_with_excepiton);
        }
    }
}
