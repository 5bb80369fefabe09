/*
 * Queues transfer rows from TransferDao as DownloadTasks with the app's transfer manager, once at
 * creation and again on net broadcasts. onCreate registers NetReceiver for the net action and a
 * DownloadObserver on NetInfoColumns.CONTENT_URI including descendants. A broadcast leads to
 * sendThrottledMessage, whose message 1 makes DownloadHandler call retryDownloads. onDestroy
 * unregisters both listeners.
 */
package com.velvovik.cloud.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;

import com.velvovik.library.AppContext;
import com.velvovik.library.database.NetInfoColumns;
import com.velvovik.library.net.TransferDao;
import com.velvovik.library.util.DebugLog;

public class DownloadService extends Service {
    private DownloadObserver observer;
    NetReceiver netReceiver = new NetReceiver(this);
    Handler handler = new DownloadHandler(this);
    long lastSendTime;

    final void retryDownloads() {
        startPendingDownloads();
    }

    final void sendThrottledMessage(int what) {
        DebugLog.logTrace("DownloadService", "sendMessageCrossThread:" + what);
        // Messages within 1000 ms of the last one sent are dropped, not delayed, and lastSendTime
        // starts at 0, so the first call always sends. For example, calls at t, t+400 and t+1200
        // ms send two messages.
        long diff = System.currentTimeMillis() - lastSendTime;
        if (diff > 1000L) {
            lastSendTime = System.currentTimeMillis();
            handler.sendEmptyMessage(what);
        }
    }

    private void startPendingDownloads() {
        Cursor c = TransferDao.queryActiveUploads(this);
        // Column 0 of each row is used both as the task key and as the id that loads the item. All
        // rows are queued before the unfinished entries are cleared, and the cursor is closed on
        // both the empty and non-empty paths.
        if (c != null && c.moveToFirst()) {
            do {
                AppContext.getInstance().getTransferManager().addTask(
                        c.getLong(0),
                        new com.velvovik.library.net.DownloadTask(this, TransferDao.getItemById(c.getLong(0)), null), 0);

            } while (c.moveToNext());
            c.close();
            TransferDao.clearUnfinishedUploads(this);
        } else if (c != null) {
            c.close();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        throw new UnsupportedOperationException(
                "Cannot bind to Download Manager Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.velvovik.cloud.action_net");
        registerReceiver(netReceiver, mFilter);
        DebugLog.logQuiet("DownloadService", "onCreate");
        observer = new DownloadObserver(this);
        getContentResolver().registerContentObserver(
                NetInfoColumns.CONTENT_URI, true, observer);
        startPendingDownloads();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(netReceiver);
        getContentResolver().unregisterContentObserver(observer);
        DebugLog.logQuiet("DownloadService", "onDestroy");
        super.onDestroy();
    }

}
