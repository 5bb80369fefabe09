/*
 * Reads and writes stored account and sync settings through a Context: sync mode, auto upload,
 * auth token, account name, retry count and server URL can be read, and account name, token, login
 * type and sync interval can be written.
 */
package com.velvovik.library.settings;

import android.content.Context;

public interface SettingsStore {
    public int getSyncMode(Context context);

    public boolean isAutoUpload(Context context);

    public String getAuthToken(Context context);

    public String getAccountName(Context context);

    public int getRetryCount(Context context);

    public String getServerUrl(Context context);

    public void setAccountName(Context context, String accountName);

    public void setAuthToken(Context context, String authToken);

    public void setLoginType(Context context, int loginType);

    public void setSyncInterval(Context context, int interval);
}
