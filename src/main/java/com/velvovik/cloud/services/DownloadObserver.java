package com.velvovik.cloud.services;

import android.content.ContentUris;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.velvovik.cloud.notify.NotifyManager;
import com.velvovik.library.util.DebugLog;

/**
 * Watches changes under NetInfoColumns.CONTENT_URI and its descendants: a changed transfer row
 * (netinfo/<id>) goes to NotifyManager, which shows its progress. Callbacks run on the looper of
 * the thread that constructed it.
 */
class DownloadObserver extends ContentObserver {
    final DownloadService service;

    public DownloadObserver(DownloadService service) {
        super(new Handler());
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        DebugLog.logQuiet("DownloadService", "onChange");
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        if (uri != null && uri.getPathSegments().size() == 2) {
            NotifyManager.getInstance().addTransferNotification(ContentUris.parseId(uri));
            NotifyManager.getInstance().refresh();
        }
    }
}
