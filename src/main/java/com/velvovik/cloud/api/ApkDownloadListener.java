/*
 * Shows an APK download's progress as a notification and, when the download ends, clears that
 * notification and then either shows an error or opens the downloaded file in the system package
 * installer. The downloader calls onProgress repeatedly and then onDownloadFinished.
 */
package com.velvovik.cloud.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velvovik.cloud.notify.NotifyManager;
import com.velvovik.library.DownloadListener;
import com.velvovik.library.data.UserInfo;
import com.velvovik.library.util.MessageUtil;

import java.io.File;

class ApkDownloadListener implements DownloadListener {
    final SessionManager sessionManager;
    final String filePath;
    final Context context;
    final UserInfo item;

    ApkDownloadListener(SessionManager sessionManager, String filePath, Context context, UserInfo item) {
        this.sessionManager = sessionManager;
        this.filePath = filePath;
        this.context = context;
        this.item = item;
    }

    @Override
    public void onProgress(int progress) {
        NotifyManager.getInstance().showDownloadProgress(item.getName(), progress);
    }

    @Override
    public void onDownloadFinished(boolean success, int errCode) {
        NotifyManager.cancelProgressNotification();
        // An errCode of 1 is tested before success, so it shows the generic error even when
        // success is true.
        if (errCode == 1) {
            MessageUtil.showError();
        } else if (success) {
            // Hand the downloaded package to the system installer
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file at filePath is offered with the APK MIME type, and context must be an
            // Activity because the cast below throws ClassCastException otherwise. The installer
            // is started for a result with request code 100.
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            ((Activity) context).startActivityForResult(intent, 100);
        } else {
            NotifyManager.getInstance().showApkDownloadError();
        }
    }
}
