/*
 * Implements the session hooks the library calls: removing the app's accounts, opening note
 * screens for a URI, downloading an update APK, tearing down session state and checking or
 * renewing login. Teardown releases the singleton clients, caches, sockets and HTTP engine.
 * setInfo does only that and then calls back, while setEnabled also marks the user logged out,
 * restarts at the start screen and finishes the main screen. isEnabled and isConfigured read
 * accounts of type "com.velvovik.yunku.cywp" from AccountManager, the same type AccountDataStore
 * uses.
 */
package com.velvovik.cloud.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.activitys.GKNoteEditorActivity;
import com.velvovik.cloud.activitys.MDNotePreviewActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.activitys.StartActivity;
import com.velvovik.cloud.launch.AccountLoginHandler;
import com.velvovik.cloud.launch.SchemeUrlHandler;
import com.velvovik.cloud.socket.ChatSocketManager;
import com.velvovik.cloud.socket.NotifySocketManager;
import com.velvovik.library.ApiClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.callback.SimpleCallback;
import com.velvovik.library.data.UserInfo;
import com.velvovik.library.net.HttpEngine;
import com.velvovik.library.settings.StorageCallback;
import com.velvovik.library.util.CacheManager;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

public class SessionManager implements StorageCallback {
    @Override
    public void clear() {
        AccountManager am = AccountManager.get(AppContext.getContext());
        if (am != null) {
            Account[] accounts = am.getAccountsByType("com.velvovik.yunku.cywp");
            // Every account returned for the type is removed; removeAccount is called with no
            // callback or handler and its future is discarded, so completion is not awaited.
            for (Account ac : accounts) {
                String acname = ac.type;
                if (acname.intern().equals("com.velvovik.yunku.cywp")) {
                    am.removeAccount(ac, null, null);
                }
            }
        }
    }

    @Override
    public void addUri(Context context, Uri uri) {
        Intent intent = new Intent(context, GKNoteEditorActivity.class);
        // Opens the note editor in edit mode for the given URI; the URI and the edit flag travel
        // as intent extras.
        intent.putExtra("gknote_uri", uri);
        intent.putExtra("gknote_edit", true);
        context.startActivity(intent);

    }

    @Override
    public void setInfo(final Context context, final SimpleCallback callback) {
        // Releases shared clients and caches without ending the login state or changing screens.
        // callback.onDone runs right after, so the callback must not be null.
        CloudClient.release();
        ApiClient.release();
        CacheManager.release();
        DensityUtil.release();
        GKApplication.releaseData();
        ChatSocketManager.release();
        NotifySocketManager.release();
        HttpEngine.release();
        AppConfig.setPushBindState(context, false);
        AppConfig.release();

        callback.onDone();

    }

    @Override
    public void setUserInfo(Context context, UserInfo info) {
        // The APK path is AppConfig.externalStorageDir plus the file name from UserInfo; a file
        // name of "app.apk", for example, gives "<externalStorageDir>/app.apk". The URL, path,
        // listener and file hash are passed to downloadApk.
        String hostpath = AppConfig.externalStorageDir + "/" + info.getFileName();
        CloudClient.getInstance().downloadApk(
                info.getUrl(),
                hostpath,
                new ApkDownloadListener(this, hostpath, context, info),
                info.getFileHash());
    }

    // Clears the session and returns to the start screen.
    @Override
    public void setEnabled(Context context, boolean release) {

        PreviewActivity.clearInstance();
        CloudClient.release();
        ApiClient.release();
        SchemeUrlHandler.clearInstance();
        AccountLoginHandler.clearInstance();
        CacheManager.release();
        DensityUtil.release();
        AppConfig.setLoginState(context, Boolean.valueOf(false));
        GKApplication.releaseData();
        ChatSocketManager.release();
        NotifySocketManager.release();
        HttpEngine.release();
        AppConfig.setPushBindState(context, false);
        // FLAG_ACTIVITY_NEW_TASK lets the start screen open even when context is not an Activity,
        // such as the application context.
        context.startActivity(new Intent(context, StartActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        // The main screen may not exist, so its instance is checked before it is finished.
        if (MainViewActivity.getInstance() != null) {
            MainViewActivity.getInstance().finish();
        }
        // Cached files are wiped with clearAll only when release is true.
        if (release) {
            CacheManager.clearAll();
        }

        // AppConfig is released last, after the setLoginState and setPushBindState calls above
        // have used it.
        AppConfig.release();
    }

    // Logs in again with the stored account, or with the saved host if there is no password.
    @Override
    public boolean isEnabled(Context context) {
        DebugLog.logTrace("token_auth", "checkToken");
        AccountManager am = AccountManager.get(context);
        String accountName = "";
        String passWord = "";
        if (am != null) {
            Account[] accounts = am.getAccountsByType("com.velvovik.yunku.cywp");
            // Without an account the check fails at once; if AccountManager itself is null, the
            // method goes on with an empty name and password.
            if (accounts.length > 0) {
                accountName = accounts[0].name;
                passWord = am.getPassword(accounts[0]);
            } else {
                return false;
            }

        }
        String userName = AppConfig.getAccountHost(context);
        String token;
        // Either path succeeds only with a non-empty token. When there is neither a full
        // name/password pair nor a saved host, an error is shown and DensityUtil.logout(context,
        // false) is called.
        if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(passWord)) {
            token = CloudClient.getInstance().loginWithPassword(accountName, passWord);
            if (!TextUtils.isEmpty(token)) {
                return true;
            }
        } else if (!TextUtils.isEmpty(userName)) {
            token = CloudClient.getInstance().checkOAuth(userName);
            if (null != token && token.length() > 0) {
                return true;
            }
        } else {
            MessageUtil.showErrorMsg(R.string.tip_access_userinfo_exception);
            DensityUtil.logout(context, false);
            return false;
        }
        return false;
    }

    @Override
    public void removeUri(Context context, Uri uri) {
        Intent intent = new Intent(context, MDNotePreviewActivity.class);
        intent.putExtra("mdnote_uri", uri);
        context.startActivity(intent);
    }

    @Override
    public boolean isConfigured(Context context) {
        AccountManager am = AccountManager.get(context);
        // True whenever at least one account of the type exists, regardless of its stored data.
        return am != null && am.getAccountsByType("com.velvovik.yunku.cywp").length > 0;
    }
}
