package com.velvovik.library;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.velvovik.library.mime.MimeTypeRegistry;
import com.velvovik.library.net.TransferManager;
import com.velvovik.library.services.SyncService;

/**
 * The application singleton of the library. It counts the activities in front, tells the
 * visibility listener when the app comes to the front or leaves it, holds the sync on/off state
 * and owns the download and upload queues. The app's own Application class extends it.
 */
public class AppContext extends Application {

    private static AppContext instance;

    private int visibleActivities;
    private ResultListener visibilityListener;
    private MimeTypeRegistry mimeTypeRegistry;
    private TransferManager downloadManager;
    private TransferManager uploadManager;

    /** Set by pauseSync/stopSync; the subclass clears it when it starts the sync again. */
    protected volatile boolean syncPaused;

    public AppContext() {
        // Set here rather than in onCreate: content providers are created before onCreate runs.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return getContext();
    }

    /** An activity left the front (BaseActivity.onPause). */
    public void pause() {
        if (visibleActivities > 0) {
            visibleActivities--;
        }
        if (visibleActivities == 0 && visibilityListener != null) {
            visibilityListener.onResult(false);
        }
    }

    /** An activity came to the front (BaseActivity.onResume). */
    public void resume() {
        visibleActivities++;
        if (visibleActivities == 1 && visibilityListener != null) {
            visibilityListener.onResult(true);
        }
    }

    public boolean isForeground() {
        return visibleActivities > 0;
    }

    public boolean isInForeground() {
        return isForeground();
    }

    public void setVisibilityListener(ResultListener listener) {
        visibilityListener = listener;
    }

    /** Media back-up is switched on in the settings and not paused or stopped. */
    public boolean isSyncEnabled() {
        return AppConfig.isSynced(this) && !syncPaused;
    }

    public boolean isSyncing() {
        return isSyncEnabled();
    }

    /** The sync thread waits until the sync is started again. */
    public void pauseSync() {
        syncPaused = true;
    }

    public void stopSync() {
        syncPaused = true;
        stopService(new Intent(this, SyncService.class));
    }

    /** Mime type from the extension of fileName, or null when unknown. */
    public String getMimeType(String fileName) {
        if (mimeTypeRegistry == null) {
            mimeTypeRegistry = new MimeTypeRegistry();
        }
        return mimeTypeRegistry.getMimeType(fileName);
    }

    public synchronized TransferManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new TransferManager(3);
        }
        return downloadManager;
    }

    public TransferManager getTransferManager() {
        return getDownloadManager();
    }

    public synchronized TransferManager getUploadManager() {
        if (uploadManager == null) {
            uploadManager = new TransferManager(1);
        }
        return uploadManager;
    }

    public TransferManager getTransferDatabase() {
        return getUploadManager();
    }
}
