package com.velvovik.cloud;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.api.SessionManager;
import com.velvovik.cloud.broadcast.SyncPowerListener;
import com.velvovik.cloud.services.DownloadService;
import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.ServerConfig;
import com.velvovik.library.data.UserInfo;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.net.NetStatusReceiver;
import com.velvovik.library.services.SyncService;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application. On top of AppContext it holds the files shared in from other apps until
 * they are uploaded, the update info of a newer version, and a main-thread handler: message 2
 * shows obj (a String) as a message, message 3 with arg1 1 offers the newer version on obj (an
 * Activity).
 */
public class GKApplication extends AppContext {

    private Handler handler;

    /** Update info of the newer version found by the last check, or null. */
    private UserInfo newVersionApk;

    /** Files shared in from other apps (ActivitySend) that wait for a target folder. */
    private ArrayList<Uri> uploadUris;

    /** A share from another app is being uploaded (set by ActivitySend). */
    private boolean shareUploading;

    public static GKApplication getInstance() {
        return (GKApplication) AppContext.getInstance();
    }

    /**
     * Drops what the session kept here (logout).
     */
    public static void releaseData() {
        GKApplication app = getInstance();
        if (app != null) {
            app.newVersionApk = null;
            app.uploadUris = null;
            app.shareUploading = false;
        }
    }

    /**
     * A progress run of UiCallback starts: texts still queued from an earlier run are dropped.
     */
    public static void notifyStart() {
        GKApplication app = getInstance();
        if (app != null && app.handler != null) {
            app.handler.removeMessages(2);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.install(this);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2 && msg.obj != null) {
                    MessageUtil.showMessage(msg.obj.toString());
                } else if (msg.what == 3 && msg.arg1 == 1 && msg.obj instanceof Activity) {
                    showNewVersion((Activity) msg.obj);
                }
            }
        };
        ServerConfig.configureServers(this);
        CloudClient.getInstance();
        DensityUtil.setStorageCallback(new SessionManager());
        NetStatusReceiver.setListener(new SyncPowerListener());
        AppConfig.setPasswordLockStatus(this, true);
        registerActivityLifecycleCallbacks(new AppLockCallbacks());
    }

    public Handler getHandler() {
        return handler;
    }

    private void showNewVersion(final Activity activity) {
        final UserInfo info = newVersionApk;
        if (info == null || activity.isFinishing()) {
            return;
        }
        AlertDialogBuilder builder = AlertDialogBuilder.create(activity);
        builder.setTitle(getString(R.string.tip)).setMessage(getString(R.string.version_format, info.getName()));
        builder.setPositiveButton(new ButtonCallback() {
            @Override
            public void onClick(Dialog dialog) {
                MessageUtil.showToast(R.string.tip_downloading_new_apk);
                DensityUtil.installApk(activity, info);
            }
        });
        builder.setNegativeButton((ButtonCallback) null);
        builder.build().show();
    }

    public void activityPaused() {
        pause();
    }

    public void onActivityPause() {
        activityPaused();
    }

    public void activityResumed() {
        resume();
    }

    public void onActivityResume() {
        activityResumed();
    }

    public boolean isAppVisible() {
        return isForeground();
    }

    public boolean isActive() {
        return isAppVisible();
    }

    public void setUserInfo(UserInfo userInfo) {
        newVersionApk = userInfo;
    }

    public UserInfo getNewVersionApk() {
        return newVersionApk;
    }

    public void setShareUris(ArrayList<Uri> uris) {
        uploadUris = uris;
    }

    public ArrayList<Uri> getUploadUris() {
        return uploadUris;
    }

    public void clearUploadUris() {
        uploadUris = null;
    }

    public void setShareUploading(boolean uploading) {
        shareUploading = uploading;
    }

    public boolean hasPendingWork() {
        return shareUploading;
    }

    public boolean hasPendingAction() {
        return hasPendingWork();
    }

    /**
     * The shared files are queued (or their upload cancelled): the share is done.
     */
    public void finishPendingWork() {
        shareUploading = false;
        clearUploadUris();
    }

    public void runPendingAction() {
        finishPendingWork();
    }

    /**
     * The upload screen handed over to the main view: its files are queued and not offered again.
     */
    public void onRedirectToMain() {
        clearUploadUris();
    }

    public boolean isTransferServiceRunning() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (DownloadService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void startTransferService() {
        startService(new Intent(this, DownloadService.class));
    }

    /**
     * Starts the media back-up again after pauseSync/stopSync.
     */
    public void startSync() {
        syncPaused = false;
        startService(new Intent(this, SyncService.class));
    }
}
