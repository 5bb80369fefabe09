/*
 * Uploads one TransferItem's file in 65536-byte parts over a session protocol. run asks the API
 * for upload info and completes at once when the server reports state 1. Otherwise it opens a
 * session with upload_init, sends each part with its own CRC32 through upload_part, and closes
 * with upload_finish. Progress and status go to the transfer's content-provider row. The fields
 * uploadServer and uploadSession are shared state that initUpload, requestServer and the part loop
 * replace on server errors. Pausing blocks the loop on the inherited lock and condition, and
 * finishing aborts the session.
 */
package com.velvovik.library.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.velvovik.library.AppContext;
import com.velvovik.library.ApiClient;
import com.velvovik.library.database.NetInfoColumns;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.FileOperationResult;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.FileNameUtil;
import com.velvovik.library.util.MessageUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 上传线程
 */
public class UploadTask extends PausableTask {

    Context context;
    TransferItem info;

    private HttpClient httpClient;

    String uploadServer = "";
    String uploadSession = "";

    public UploadTask(Context context, TransferItem info) {
        this.context = context;
        this.info = info;
        DebugLog.logTrace("UploadThread", "info is:" + this.info.toString());
    }

    /**
     * The first argument goes out as the path-hash header, and run passes the server's hash there.
     * fullpath is used only if requestServer is needed. A 200 answer stores the session from the
     * JSON body, and other codes below 500 throw.
     */
    private void initUpload(String fullPath, String filename, String fullpath, String hash, long length)
            throws Exception {
        String url = uploadServer + "/upload_init";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("x-gk-upload-pathhash", fullPath));
        params.add(new BasicNameValuePair("x-gk-upload-filename", FileNameUtil.encode(filename)));
        params.add(new BasicNameValuePair("x-gk-upload-filehash", hash));
        params.add(new BasicNameValuePair("x-gk-upload-filesize", String.valueOf(length)));
        params.add(new BasicNameValuePair("x-gk-token", ApiClient.getInstance().getToken()));
        Bundle rtn = NetConnection.sendRequest2(url, "POST", null, params);
        if (rtn.getInt("code") == 200) {
            JSONObject json = new JSONObject(rtn.getString("response"));
            uploadSession = json.optString("session");
        } else if (rtn.getInt("code") >= 500) {
            // Each 5xx answer switches to a freshly requested server and recurses, so the call
            // returns only after a code below 500.
            requestServer(length, fullpath, hash);
            initUpload(fullPath, filename, fullpath, hash, length);
        } else throw new Exception();
    }

    /**
     * Replaces only uploadServer with the server that getUploadInfo returns for the same file; the
     * session stays as it is.
     */
    private void requestServer(long length, String fullpath, String hash) {
        FileOperationResult uploadMessage = ApiClient.getInstance().getUploadInfo(info.mountId, fullpath, hash, length,
                context, info.uploadOption);
        uploadServer = uploadMessage.getServer();
    }

    /**
     * Created lazily once and reused for every part, with 60-second connect and read timeouts;
     * run's finally shuts down its connections.
     */
    private HttpClient getHttpClient() {
        if (httpClient == null) {
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 60000);
            HttpConnectionParams.setSoTimeout(params, 60000);
            httpClient = new DefaultHttpClient(params);
        }
        return httpClient;
    }

    /**
     * The stream is always closed here. On an exception the Bundle stays empty, so getInt("code")
     * reads 0 and run treats that as an unknown code.
     */
    private Bundle uploadPart(String range, InputStream inStream, long length, long crc) {
        Bundle rtn = new Bundle();
        String url = uploadServer + "/upload_part";
        HttpPut request = new HttpPut(url);
        try {
            request.addHeader("Connection", "Keep-Alive");
            request.addHeader("x-gk-upload-session", uploadSession);
            request.addHeader("x-gk-upload-range", range);
            request.addHeader("x-gk-upload-crc", String.valueOf(crc));
            request.setEntity(new InputStreamEntity(inStream, length));
            HttpResponse response = getHttpClient().execute(request);
            rtn.putInt("code", response.getStatusLine().getStatusCode());
            rtn.putString("response", EntityUtils.toString(response.getEntity()));
        } catch (Exception e) {
            DebugLog.logInfo("UploadRunnable", "upload_part(): Exception is: " + e.toString());
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    DebugLog.logInfo("UploadRunnable", "upload_part(): Exception is: " + e.toString());
                }
            }
        }
        return rtn;
    }

    /**
     * Fills buf until it is full or the stream ends, and returns -1 only when nothing was read. A
     * 150000-byte file gives 65536, 65536, 18928, then -1.
     */
    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        while (total < buf.length) {
            int n = in.read(buf, total, buf.length - total);
            if (n == -1) break;
            total += n;
        }
        return total == 0 ? -1 : total;
    }

    /**
     * Both arguments are ignored; only a 200 from upload_finish lets run go on.
     */
    private void checkResponse(BufferedInputStream bis, long length) throws Exception {
        Bundle rtn = finishUpload();
        if (rtn.getInt("code") != 200) throw new Exception();
    }

    private Bundle finishUpload() {
        String url = uploadServer + "/upload_finish";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("x-gk-upload-session", uploadSession));
        return NetConnection.sendRequest2(url, "POST", null, params);
    }

    /**
     * Tells the server to drop the session and marks the transfer stopped. Because of that, run's
     * catch does not also mark it failed.
     */
    public void abortUpload() {
        String url = uploadServer + "/upload_abort";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("x-gk-upload-session", uploadSession));
        NetConnection.sendRequest2(url, "POST", null, params);
        TransferDao.markStopped(context, info.id);
    }

    /**
     * Tasks are equal when their TransferItem ids match; hashCode truncates that same id to an
     * int, so the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        boolean flag = false;
        if (o instanceof UploadTask) {
            UploadTask uthread = (UploadTask) o;
            flag = info.id == uthread.info.id;
        }
        return flag;
    }

    @Override
    public int hashCode() {
        return (int) info.id;
    }

    @Override
    public void run() {
        String fullpath = info.fullpath;
        InputStream inStream = null;
        BufferedInputStream bis = null;
        try {
            String filename = info.filename;
            String hash = info.hash;
            long filesize = info.filesize;
            // The row for this transfer gets its total size before any network call.
            Uri uri = Uri.parse(NetInfoColumns.CONTENT_URI + "/" + info.id);
            ContentValues values = new ContentValues();
            values.put("total", filesize);
            AppContext.getInstance().getContentResolver().update(uri, values, null, null);

            FileOperationResult uinfo = ApiClient.getInstance().getUploadInfo(info.mountId, fullpath, hash, filesize,
                    context, info.uploadOption);
            // A null result lands in the catch below and marks the transfer failed.
            if (uinfo == null) throw new Exception();
            if (uinfo.getCode() == 200) {
                if (uinfo.getState() == 1) {
                    // 无需上传，直接完成
                    TransferDao.onDownloadFinished(context, info.id, filesize, uinfo.getHash());

                    // The finished broadcast is sent only when silentMode is 0, here and after a
                    // full upload.
                    if (info.silentMode == 0) {
                        Intent intent = IntentActions.createUploadIntent(info);
                        AppContext.getInstance().sendBroadcast(intent);
                    }
                    return;
                }

                uploadServer = uinfo.getServer();
                initUpload(uinfo.getHash(), filename, fullpath, hash, filesize);

                // Clearing first keeps the total from being written again along with the new
                // status, server and session.
                values.clear();
                values.put("status", 3);
                values.put("upload_server", uploadServer);
                values.put("upload_session", uploadSession);
                AppContext.getInstance().getContentResolver().update(uri, values, null, null);

                // 判断文件是否存在，获取InputStream
                if (!"content".equals(Uri.parse(info.fileUri).getScheme())
                        && !new File(Uri.parse(info.fileUri).getPath()).exists()) {
                    // The local file is gone. Refresh the synced record when the server still has
                    // the entry (a missing one answers 40402), then drop the transfer instead of
                    // failing it.
                    FileInfo fileInfo = ApiClient.getInstance().getFileInfo(fullpath, info.mountId, "");
                    if (fileInfo != null && fileInfo.getCode() == 200) {
                        SyncFileStore.getInstance().saveSynced(fileInfo);
                    }
                    TransferDao.removeItem(context, info.id);
                    return;
                } else if (URLUtil.isFileUrl(info.fileUri)) {
                    inStream = new FileInputStream(Uri.parse(info.fileUri).getPath());

                } else {
                    inStream = DensityUtil.openInputStream(context, Uri.parse(info.fileUri));
                }

                if (inStream == null) inStream = context.getContentResolver().openInputStream(Uri.parse(info.fileUri));

                bis = new BufferedInputStream(inStream);
                byte[] buffer = new byte[65536];
                CRC32 crc = new CRC32();
                long index = 0;

                // The mark always sits at the start of the part being sent, so reset can resend
                // it. A limit of 65536 exactly covers one readFully pass.
                bis.mark(65536);
                long read;
                while ((read = readFully(bis, buffer)) != -1) {
                    lock.lock();
                    try {
                        // While paused, the thread waits on pauseCondition under the lock. An
                        // interrupt restores the interrupt flag and rethrows, which ends in the
                        // failure handling below.
                        while (paused) {
                            pauseCondition.await();
                        }
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        throw ie;
                    } finally {
                        lock.unlock();
                    }

                    // The finished flag is checked once per part, so an abort takes effect before
                    // the next part goes out.
                    if (getFinished()) {
                        abortUpload();
                        throw new Exception();
                    }

                    long value;
                    // The range end is an inclusive byte index: part 1 covers 65536-131071. If it
                    // reaches the file size, the CRC covers only the remaining bytes and the end
                    // is clamped. For 150000 bytes, part 2 hashes 18928 bytes and sends
                    // "131072-149999".
                    long last = 65536 * (index + 1) - 1;
                    if (last >= filesize) {
                        byte[] lastBuffer = new byte[(int) (filesize - 65536 * index)];
                        System.arraycopy(buffer, 0, lastBuffer, 0, lastBuffer.length);
                        crc.update(lastBuffer);
                        value = crc.getValue();
                        last = filesize - 1;
                    } else {
                        crc.update(buffer);
                        value = crc.getValue();
                    }
                    // Resetting makes each part's CRC cover only that part, not a running total.
                    crc.reset();

                    // The whole buffer is wrapped, but the entity length is read, so a short last
                    // part sends only its real bytes.
                    Bundle code = uploadPart(65536 * index + "-" + last, new ByteArrayInputStream(buffer), read,
                            value);
                    int pcode = code.getInt("code");

                    // On 200, a new mark is set and "current" records the last byte sent before
                    // the index moves on.
                    if (pcode == 200) {
                        bis.mark(65536);
                        values.clear();
                        values.put("current", last);
                        values.put("status", 3);
                        AppContext.getInstance().getContentResolver().update(uri, values, null, null);
                        System.gc();
                        index++;
                    } else if (pcode == 202) {
                        // 202 leaves the loop at once and goes straight to upload_finish.
                        break;
                    } else if (pcode >= 500) {
                        // A 5xx sends the part again to a new server with the same session.
                        requestServer(filesize, fullpath, hash);
                        // Back to the mark, so the same part is sent again.
                        bis.reset();
                    } else if (pcode == 401) {
                        // A 401 opens a new session on the current server and resends the part.
                        initUpload(uinfo.getHash(), filename, fullpath, hash, filesize);
                        bis.reset();
                    } else if (pcode == 409) {
                        // On 409 the server names the byte offset it expects. The stream rewinds
                        // to the part start and skips forward by the difference, and index becomes
                        // expect / 65536. From start 131072 with expect 196608, it skips 65536 and
                        // index becomes 3. A gap of zero or less skips nothing.
                        JSONObject json = new JSONObject(code.getString("response"));
                        long expect = Long.parseLong(json.optString("expect"));
                        long start = 65536 * index;
                        index = expect / 65536;
                        bis.reset();
                        long toSkip = expect - start;
                        while (toSkip > 0) {
                            long skipped = bis.skip(toSkip);
                            if (skipped <= 0) break;
                            toSkip -= skipped;
                        }
                        bis.mark(65536);
                    } else {
                        // Any other code, including the 0 from a failed uploadPart, throws and
                        // marks the transfer failed.
                        throw new Exception();
                    }
                }

                checkResponse(bis, filesize);

                // Completion is recorded with the server's hash, the same way as the state-1
                // shortcut.
                TransferDao.onDownloadFinished(context, info.id, filesize, uinfo.getHash());

                if (info.silentMode == 0) {
                    Intent intent = IntentActions.createUploadIntent(info);
                    AppContext.getInstance().sendBroadcast(intent);
                }
            } else {
                if (!TextUtils.isEmpty(uinfo.getErrorMsg().trim())) {
                    MessageUtil.showMessage(uinfo.getErrorMsg());
                }
                throw new Exception();
            }
        } catch (Exception e) {
            // A finished task is not marked failed, because abortUpload has already marked it
            // stopped.
            if (!getFinished()) TransferDao.markFailed(context, info.id);
        } finally {
            if (inStream != null || bis != null) {
                try {
                    inStream.close();
                    bis.close();
                } catch (IOException e) {
                }
            }
            // The shutdown releases the connections of the client that was shared by every part.
            if (httpClient != null) this.httpClient.getConnectionManager().shutdown();

            System.gc();
        }

    }
}
