package com.velvovik.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.velvovik.library.callback.ResultCallback;

import java.io.File;

/**
 * Build-time constants, the hosts derived by ServerConfig and the settings kept in the
 * SharedPreferences file PREFS_NAME. Every method is static.
 */
public final class AppConfig {

    public enum BuildType {
        RELEASE, DEV, BETA, DEMO
    }

    public static BuildType buildType = BuildType.RELEASE;

    /** Client id sent as client_id on calls made without a token. */
    public static String appKey = "android";
    /** Secret of ApiClient.sign; the same setting the server is started with. */
    public static String signKey = "";
    /** AES key of the password handed over by another app; not in the source, so none is set. */
    public static byte[] encryptKey;

    // Derived from the server address by ServerConfig.configureServers; empty while none is set.
    public static String host = "";
    public static String primaryDomain = "";
    public static String softwareHost = "";
    public static String backupHost = "";
    public static String otherLoginUrl = "";
    public static String ssoLoginUrl = "";
    public static String ssoUrlFormat = "";
    public static String agreementUrl = "";
    public static String agreementEnUrl = "";
    public static String avatarUrlFormat = "";
    public static String avatarByIdUrlFormat = "";
    public static String thumbUrlFormat = "";

    public static String externalStorageDir = Environment.getExternalStorageDirectory().getPath();

    public static final String PREFS_NAME = "app_config";

    private static final String APP_DIR = "cywp";

    private static final String KEY_IP_HOST = "ip_host";
    private static final String KEY_PREVIEW_SITE = "preview_site";
    private static final String KEY_ACCOUNT_HOST = "account_host";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_LOGIN_STATE = "login_state";
    private static final String KEY_NUMBER_PASSWORD = "number_password";
    private static final String KEY_PASSWORD_LOCK_STATUS = "password_lock_status";
    private static final String KEY_PASSWORD_ERROR_COUNT = "password_error_count";
    private static final String KEY_LOCK_PATTERN = "lock_pattern";
    private static final String KEY_LIST_SORT = "list_sort";
    private static final String KEY_MOUNT_ID = "mount_id";
    private static final String KEY_FULL_PATH = "full_path";
    private static final String KEY_OUTSIDE_OPENED = "outside_opened";
    private static final String KEY_OUTSIDE_FILE = "outside_file";
    private static final String KEY_OUTSIDE_FILE_TIME = "outside_file_time";
    private static final String KEY_PRE_MESSAGE_DATELINE = "pre_message_dateline";
    private static final String KEY_PRE_REFRESH_DATELINE = "pre_refresh_dateline";
    private static final String KEY_MESSAGE_DATELINE = "message_dateline";
    private static final String KEY_SYNC_DIRS = "sync_dirs";
    private static final String KEY_SYNC_MOUNT_ID = "sync_mount_id";
    private static final String KEY_SYNCED = "synced";
    private static final String KEY_IMAGE_COMPRESS = "image_compress";
    private static final String KEY_NOTIFY_SYSTEM_UPDATE = "notify_system_update";
    private static final String KEY_ACCESS_PUSH_MESSAGE = "access_push_message";
    private static final String KEY_RINGTONE = "ringtone";
    private static final String KEY_PUSH_BIND_STATE = "push_bind_state";
    private static final String KEY_PUSH_MESSAGE_COUNT = "push_message_count";
    private static final String KEY_WAKE_UP = "wake_up";

    private static SharedPreferences preferences;
    private static Context preferencesOwner;

    private AppConfig() {
    }

    /**
     * The handle is cached per application object, so a new application (a new process or test)
     * reads its own file.
     */
    private static synchronized SharedPreferences getPrefs(Context context) {
        Context c = context != null ? context : AppContext.getContext();
        Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        if (preferences == null || preferencesOwner != app) {
            preferences = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            preferencesOwner = app;
        }
        return preferences;
    }

    /**
     * Drops the cached preferences handle; the stored values stay.
     */
    public static synchronized void release() {
        preferences = null;
        preferencesOwner = null;
    }

    /**
     * Reports the size in bytes of the cache directory, as text, through onResult.
     */
    public static void calculateCacheSize(ResultCallback callback) {
        long size = getDirSize(new File(getRootDir() + "cache/"));
        if (callback != null) {
            callback.onResult(String.valueOf(size));
        }
    }

    private static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    // ---- directories (each ends with a separator and exists once returned) ----

    private static String getRootDir() {
        return externalStorageDir + "/" + APP_DIR + "/";
    }

    private static String ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /** Directory of the current account's databases. */
    public static String getAccountDir() {
        return ensureDir(getRootDir() + loadAccountId(AppContext.getContext()) + "/");
    }

    /** Sub-directory of the current account for one id (the compare database of a mount). */
    public static String getAccountDirectory(int accountId) {
        return ensureDir(getAccountDir() + accountId + "/");
    }

    /** Downloaded files, named by file hash. */
    public static String getFileCacheDir() {
        return ensureDir(getRootDir() + "cache/files/");
    }

    public static String getFilePath(String fileHash) {
        return getFileCacheDir() + fileHash;
    }

    public static String getThumbnailPath(String fileHash) {
        return ensureDir(getRootDir() + "cache/thumbnail/") + fileHash;
    }

    public static String getPdfCachePath(String fileHash) {
        return ensureDir(getRootDir() + "cache/pdf/") + fileHash + ".pdf";
    }

    /** Copy targets of the local file picker (target type 1 and 2). */
    public static String getPrimaryTargetDir() {
        return ensureDir(externalStorageDir + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
    }

    public static String getSecondaryTargetDir() {
        return ensureDir(getRootDir() + "files/");
    }

    /** Remote folder (without trailing "/") that backed-up media go to in the sync mount. */
    public static String getSyncPath() {
        return Build.MODEL;
    }

    // ---- sync ----

    /** Local directories to back up, separated by ":". */
    public static String getSyncDirs(Context context) {
        return getPrefs(context).getString(KEY_SYNC_DIRS, "");
    }

    public static int getSyncMountId(Context context) {
        return getPrefs(context).getInt(KEY_SYNC_MOUNT_ID, 0);
    }

    /** key is one of "SyncWifi", "SyncMovie", "SyncImage", "SyncMusic", "SynLowPowerFlag". */
    public static boolean getSyncFlag(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    /** Whether media back-up is switched on. */
    public static boolean isSynced(Context context) {
        return getPrefs(context).getBoolean(KEY_SYNCED, false);
    }

    public static boolean isImageCompressEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_IMAGE_COMPRESS, false);
    }

    // ---- notifications and push ----

    public static boolean isNotifyEnabled(Context context) {
        return isAccessPushMessage(context);
    }

    public static boolean isNotifySystemUpdate(Context context) {
        return getPrefs(context).getBoolean(KEY_NOTIFY_SYSTEM_UPDATE, false);
    }

    public static void setNotifySystemUpdate(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_NOTIFY_SYSTEM_UPDATE, value).apply();
    }

    public static boolean isAccessPushMessage(Context context) {
        return getPrefs(context).getBoolean(KEY_ACCESS_PUSH_MESSAGE, true);
    }

    public static void setAccessPushMessage(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_ACCESS_PUSH_MESSAGE, value).apply();
    }

    public static boolean isRingtone(Context context) {
        return getPrefs(context).getBoolean(KEY_RINGTONE, true);
    }

    public static void setRingtone(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_RINGTONE, value).apply();
    }

    public static void setPushBindState(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_PUSH_BIND_STATE, value).apply();
    }

    public static int getPushMessageCount(Context context) {
        return getPrefs(context).getInt(KEY_PUSH_MESSAGE_COUNT, 0);
    }

    public static void setPushMessageCount(Context context, int count) {
        getPrefs(context).edit().putInt(KEY_PUSH_MESSAGE_COUNT, count).apply();
    }

    public static boolean isWakeUp(Context context) {
        return getPrefs(context).getBoolean(KEY_WAKE_UP, false);
    }

    public static void setWakeUp(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_WAKE_UP, value).apply();
    }

    // ---- server ----

    /** The server address typed by the user, "host:port". */
    public static String getIpHost(Context context) {
        return getPrefs(context).getString(KEY_IP_HOST, "");
    }

    public static void setIpHost(Context context, String ipHost) {
        getPrefs(context).edit().putString(KEY_IP_HOST, ipHost).apply();
    }

    public static void setPreviewSite(Context context, String site) {
        getPrefs(context).edit().putString(KEY_PREVIEW_SITE, site).apply();
    }

    /** The stored OAuth key used for a silent re-login (loginByHost). */
    public static String getAccountHost(Context context) {
        return getPrefs(context).getString(KEY_ACCOUNT_HOST, "");
    }

    // ---- account ----

    public static String loadAccountId(Context context) {
        return String.valueOf(getPrefs(context).getInt(KEY_ACCOUNT_ID, 0));
    }

    public static void setAccountId(Context context, int accountId) {
        getPrefs(context).edit().putInt(KEY_ACCOUNT_ID, accountId).apply();
    }

    /**
     * Stores the access token. Storing a non-empty token also records the account as logged in.
     */
    public static void setToken(String token, Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit().putString(KEY_TOKEN, token);
        if (!TextUtils.isEmpty(token)) {
            editor.putBoolean(KEY_LOGIN_STATE, true);
        }
        editor.apply();
    }

    public static String getToken(Context context) {
        return getPrefs(context).getString(KEY_TOKEN, "");
    }

    public static void setRefreshToken(Context context, String refreshToken) {
        getPrefs(context).edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public static String getRefreshToken(Context context) {
        return getPrefs(context).getString(KEY_REFRESH_TOKEN, "");
    }

    public static boolean isAccountLoggedIn(Context context) {
        return getPrefs(context).getBoolean(KEY_LOGIN_STATE, false);
    }

    public static void setLoginState(Context context, Boolean loggedIn) {
        getPrefs(context).edit().putBoolean(KEY_LOGIN_STATE, loggedIn != null && loggedIn).apply();
    }

    // ---- number lock (stored digest of the pin) ----

    /** Whether a number lock is set. */
    public static boolean hasNumberPassword(Context context) {
        return !TextUtils.isEmpty(getNumberPassword(context));
    }

    /** The stored digest of the number lock, "" when none. */
    public static String getNumberPassword(Context context) {
        return getPrefs(context).getString(KEY_NUMBER_PASSWORD, "");
    }

    public static void setNumberPassword(Context context, String digest) {
        getPrefs(context).edit().putString(KEY_NUMBER_PASSWORD, digest).apply();
    }

    public static void setPasswordLockStatus(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_PASSWORD_LOCK_STATUS, value).apply();
    }

    /** True while the app lock waits to be unlocked (set when the app starts or leaves the screen). */
    public static boolean getPasswordLockStatus(Context context) {
        return getPrefs(context).getBoolean(KEY_PASSWORD_LOCK_STATUS, false);
    }

    public static void setPasswordErrorCount(Context context, int count) {
        getPrefs(context).edit().putInt(KEY_PASSWORD_ERROR_COUNT, count).apply();
    }

    public static int getPasswordErrorCount(Context context) {
        return getPrefs(context).getInt(KEY_PASSWORD_ERROR_COUNT, 0);
    }

    // ---- pattern lock ----

    public static boolean isLockPattern(Context context) {
        return getPrefs(context).getBoolean(KEY_LOCK_PATTERN, false);
    }

    public static void setLockPattern(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_LOCK_PATTERN, value).apply();
    }

    // ---- UI state ----

    public static int getListSort(Context context) {
        return getPrefs(context).getInt(KEY_LIST_SORT, 0);
    }

    public static void setListSort(Context context, int sort) {
        getPrefs(context).edit().putInt(KEY_LIST_SORT, sort).apply();
    }

    /** Mount of the last opened folder. */
    public static int getMountId(Context context) {
        return getPrefs(context).getInt(KEY_MOUNT_ID, 0);
    }

    public static void setMountId(Context context, int mountId) {
        getPrefs(context).edit().putInt(KEY_MOUNT_ID, mountId).apply();
    }

    /** Path of the last opened folder. */
    public static String getFullPath(Context context) {
        return getPrefs(context).getString(KEY_FULL_PATH, "");
    }

    public static void setFullPath(Context context, String fullPath) {
        getPrefs(context).edit().putString(KEY_FULL_PATH, fullPath).apply();
    }

    public static void setOutsideOpened(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(KEY_OUTSIDE_OPENED, value).apply();
    }

    /** The local copy of a file opened in another app, while that open is not yet dealt with. */
    public static String getOutsideOpenedFile(Context context) {
        return getPrefs(context).getBoolean(KEY_OUTSIDE_OPENED, false)
                ? getPrefs(context).getString(KEY_OUTSIDE_FILE, null) : null;
    }

    /** Keeps the copy's last-modified time too, to tell whether the other app changed it. */
    public static void setOutsideOpenedFile(Context context, String path) {
        getPrefs(context).edit().putString(KEY_OUTSIDE_FILE, path)
                .putLong(KEY_OUTSIDE_FILE_TIME, new File(path).lastModified()).apply();
    }

    public static long getOutsideOpenedFileTime(Context context) {
        return getPrefs(context).getLong(KEY_OUTSIDE_FILE_TIME, 0);
    }

    // ---- datelines ----

    public static long getPreMessageDateline(Context context) {
        return getPrefs(context).getLong(KEY_PRE_MESSAGE_DATELINE, 0);
    }

    public static void setPreMessageDateline(Context context, long dateline) {
        getPrefs(context).edit().putLong(KEY_PRE_MESSAGE_DATELINE, dateline).apply();
    }

    public static long getPreRefreshDateline(Context context) {
        return getPrefs(context).getLong(KEY_PRE_REFRESH_DATELINE, 0);
    }

    public static void setPreRefreshDateline(Context context, long dateline) {
        getPrefs(context).edit().putLong(KEY_PRE_REFRESH_DATELINE, dateline).apply();
    }

    public static long getMessageDateline(Context context) {
        return getPrefs(context).getLong(KEY_MESSAGE_DATELINE, 0);
    }

    public static void setMessageDateline(Context context, long dateline) {
        getPrefs(context).edit().putLong(KEY_MESSAGE_DATELINE, dateline).apply();
    }
}
