package com.velvovik.cloud.services;

import android.database.ContentObserver;
import android.os.Handler;

import com.velvovik.library.util.DebugLog;

/**
 * Only logs changes under NetInfoColumns.CONTENT_URI and its descendants. Callbacks run on the
 * looper of the thread that constructed it.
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
}
