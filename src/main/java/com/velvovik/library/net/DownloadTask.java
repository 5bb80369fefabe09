/*
 * run does the whole transfer on the calling thread. It resolves the URL, then uses the HTTP
 * status to choose between resuming, restarting or treating the file as already complete, and
 * copies the body to disk block by block. Each row write goes through update and is followed by
 * broadcast, so listeners read the row after it has changed. The pause lock and the finished flag
 * come from PausableTask, and the copy loop checks both once per block.
 */
package com.velvovik.library.net;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.velvovik.library.ApiClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.data.UriResult;
import com.velvovik.library.database.NetInfoColumns;
import com.velvovik.library.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one transfer row (type 1): asks the API for the file's download URL, then GETs it
 * with a Range from the bytes already on disk, into AppConfig.getFilePath(hash). The row goes
 * through status 3 (running) to 4 (done) or 5 (failed); each change is broadcast with
 * IntentActions.ACTION_DOWNLOAD. A task taken off its queue stops at the next block.
 */
public class DownloadTask extends PausableTask {

    private static final String TAG = "DownloadTask";

    final Context context;
    final TransferItem item;
    final DownloadCallback callback;

    public DownloadTask(Context context, TransferItem item, DownloadCallback callback) {
        this.context = context;
        this.item = item;
        this.callback = callback;
    }

    /**
     * Two tasks are equal when their rows have the same id, whatever their context or callback; a
     * task without an item equals no task.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadTask && item != null && ((DownloadTask) o).item != null
                && ((DownloadTask) o).item.id == item.id;
    }

    /**
     * The id is cast to int, so tasks that are equal by id share a hash.
     */
    @Override
    public int hashCode() {
        return item == null ? 0 : (int) item.id;
    }

    private void broadcast() {
        context.sendBroadcast(IntentActions.createDownloadIntent(item));
    }

    private void update(Uri uri, ContentValues values) {
        context.getContentResolver().update(uri, values, null, null);
    }

    @Override
    public void run() {
        if (item == null) {
            return;
        }
        Uri rowUri = ContentUris.withAppendedId(NetInfoColumns.CONTENT_URI, item.id);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            UriResult urls = ApiClient.getInstance().getFileUrls(item.mountId, item.uri);
            if (urls == null || urls.getCode() != 200 || urls.getUris() == null
                    || urls.getUris().length == 0) {
                throw new IOException("no download url");
            }

            String localPath = item.localPath != null ? item.localPath : AppConfig.getFilePath(item.hash);
            File file = new File(localPath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // The bytes already on disk are the resume offset: a 400-byte partial file asks for
            // bytes=400-.
            long current = file.exists() ? file.length() : 0;

            connection = (HttpURLConnection) new URL(urls.getUris()[0]).openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            if (current > 0) {
                connection.setRequestProperty("Range", "bytes=" + current + "-");
            }
            int code = connection.getResponseCode();
            boolean append;
            // 206 continues the partial file. 200 means the whole body is sent, so the file is
            // rewritten from 0. 416 with at least totalSize bytes on disk (e.g. 1000 of 1000)
            // means the file is complete, and the task finishes without reading a body. Any other
            // code fails the row.
            if (code == 206) {
                append = true;
            } else if (code == 200) {
                append = false;
                current = 0;
            } else if (code == 416 && current > 0 && current >= item.totalSize) {
                finish(current);
                return;
            } else {
                throw new IOException("http " + code);
            }
            long length = connection.getContentLength();
            // The content length counts only the remaining bytes: 400 on disk plus 600 sent gives
            // 1000. Without a length, the row's own total is used.
            long total = length >= 0 ? current + length : item.totalSize;

            ContentValues values = new ContentValues();
            values.put("status", 3);
            values.put("current", current);
            values.put("total", total);
            update(rowUri, values);
            broadcast();

            in = connection.getInputStream();
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[65536];
            int read;
            // -1 makes the first block report its percent, and 0 makes the first block write its
            // byte count.
            int lastPercent = -1;
            long lastUpdate = 0;
            while ((read = in.read(buffer)) != -1) {
                // Blocks while paused; resume signals pauseCondition.
                lock.lock();
                try {
                    while (paused) {
                        pauseCondition.await();
                    }
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw ie;
                } finally {
                    lock.unlock();
                }
                // This is checked after a pause too, so a task stopped while paused writes nothing
                // more and the block just read is dropped.
                if (getFinished()) {
                    // Taken off the queue: the row was stopped or removed by the caller.
                    return;
                }
                out.write(buffer, 0, read);
                current += read;

                // The arithmetic is done in long before the cast: 250 of 1000 bytes gives 25. An
                // unknown or zero total reports 0.
                int percent = total > 0 ? (int) (current * 100 / total) : 0;
                long now = System.currentTimeMillis();
                if (percent != lastPercent) {
                    lastPercent = percent;
                    if (callback != null) {
                        callback.onProgress(percent);
                    }
                }
                // The row gets the byte count at most about every 500 ms; finish records the final
                // count.
                if (now - lastUpdate > 500) {
                    lastUpdate = now;
                    values.clear();
                    values.put("current", current);
                    update(rowUri, values);
                }
            }
            // out is closed and nulled before finish, so the bytes are flushed before the row is
            // marked done and the finally block does not close it again.
            out.close();
            out = null;
            finish(current);
        } catch (Exception e) {
            DebugLog.logInfo(TAG, "download failed: " + e.toString());
            // A task taken off its queue leaves the row to whoever removed it.
            if (!getFinished()) {
                TransferDao.markFailed(context, item.id);
                broadcast();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reports 100 percent, hands the final byte count and hash to TransferDao, then broadcasts the
     * new row state.
     */
    private void finish(long current) {
        if (callback != null) {
            callback.onProgress(100);
        }
        TransferDao.onDownloadFinished(context, item.id, current, item.hash);
        broadcast();
    }
}
