/*
 * Copies the URL in params[0] to the file at path on a background thread. The listener gets
 * whole-percent progress and then the outcome, both on the UI thread. A non-200 response or any
 * IOException makes the result false, and errCode is always 0.
 */
package com.velvovik.cloud.api;

import android.os.AsyncTask;

import com.velvovik.library.DownloadListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new app package to path, reporting the percentage done.
 */
class ApkDownloadTask extends AsyncTask<String, Integer, Boolean> {
    final String path;
    final DownloadListener listener;

    ApkDownloadTask(String path, DownloadListener listener) {
        this.path = path;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
            // A non-200 status, redirects included, fails before the file is created.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            // getContentLength gives -1 when the length is unknown; then no progress is published.
            long total = conn.getContentLength();
            long done = 0;
            // The last percent published; a new one is sent only when the whole percent changes.
            // With 1,000,000 bytes in 8192-byte reads, the first read gives 0 (published), the
            // second 1, so there are at most 101 updates.
            int last = -1;
            byte[] buffer = new byte[8192];
            InputStream in = null;
            OutputStream out = null;
            try {
                in = conn.getInputStream();
                out = new FileOutputStream(path);
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // done * 100 is computed in long, so files over about 21 MB do not overflow
                    // int.
                    if (total > 0 && (int) (done * 100 / total) != last) {
                        last = (int) (done * 100 / total);
                        publishProgress(last);
                    }
                }
            } finally {
                // The nested finally blocks close each stream and disconnect even if an earlier
                // close throws.
                try {
                    if (out != null) out.close();
                } finally {
                    try {
                        if (in != null) in.close();
                    } finally {
                        conn.disconnect();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        listener.onDownloadFinished(success, 0);
    }
}
