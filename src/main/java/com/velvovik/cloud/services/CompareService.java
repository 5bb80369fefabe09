/*
 * Background service that drives login and periodic user-info refresh through the worker threads
 * in this package. onCreate builds the login and refresh threads without starting them.
 * onStartCommand uses the first_login extra and the presence of the account's mounts.db to choose
 * the LoginCheckThread path, starts that thread once, and schedules message 2. The flags
 * destroyed, refreshSuspended and paused are read by RefreshThread. onDestroy sets destroyed
 * before interrupting the threads so that their loops can end.
 */
package com.velvovik.cloud.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.library.AppConfig;
import com.velvovik.library.ResultListener;
import com.velvovik.library.util.DebugLog;

import java.io.File;

public class CompareService extends Service implements ResultListener {

    boolean destroyed = false;
    boolean refreshSuspended = false;

    private Thread loginThread;
    Thread refreshThread;
    Thread userInfoThread;

    boolean firstLogin = false;
    boolean dbExists = false;

    public boolean paused;

    final Handler handler = new CompareHandler(this);

    /**
     * Starts ChatService with the keep-alive action; LoginCheckThread calls this after a session
     * refresh or account init succeeds.
     */
    final void startKeepAliveService() {
        Intent intent = new Intent(GKApplication.getInstance(), ChatService.class);
        intent.setAction("com.velvovik.library.action.KEEP_ALIVE");
        startService(intent);
    }

    /**
     * Builds fresh, unstarted threads; onStartCommand starts the login thread, and CompareHandler
     * message 3 starts the refresh thread.
     */
    public void initThreads() {
        refreshSuspended = false;
        loginThread = new LoginCheckThread(this);
        refreshThread = new RefreshThread(this);
    }
    @Override
    public void onResult(boolean visiable) {
        DebugLog.logTrace("thread", "visiable:" + visiable);
        if (handler != null && refreshThread != null && visiable && paused) {
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 1100);
        }
        if (visiable && AppConfig.isNotifySystemUpdate(GKApplication.getInstance()))
        {
            new UserInfoThread(this).start();
        }
    }

    private static CompareService instance;
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initThreads();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (loginThread != null) {
            loginThread.interrupt();
            loginThread = null;
        }
        if (userInfoThread != null) {
            userInfoThread.interrupt();
            userInfoThread = null;
        }
        if (refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logDefault("onStartCommand");
        if (intent != null){
            firstLogin = intent.getBooleanExtra("first_login", false);
        }
        if (firstLogin == false) {
            String accountDir = AppConfig.getAccountDir();
            String dbFileName = accountDir + "mounts.db";
            File file = new File(dbFileName);
            dbExists = file.exists();
        }
        // If the login thread has already run and a mounts.db exists, the list is told to add
        // items again instead of starting the thread.
        if (firstLogin == false && dbExists) {
            if (loginThread.getState() == Thread.State.NEW) {
                loginThread.start();
            }else {
                MainViewActivity.notifyListAddItem();
            }
        }else if (loginThread.getState() == Thread.State.NEW) {
            loginThread.start();
        }
        handler.sendEmptyMessageDelayed(2, 6000);
        return START_STICKY;
    }

}
