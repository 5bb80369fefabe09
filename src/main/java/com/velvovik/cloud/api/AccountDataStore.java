/*
 * Reads and writes session settings as per-account user data in Android's AccountManager. Every
 * call looks up accounts of type "com.velvovik.yunku.cywp" again rather than caching them. Each
 * setter writes only when such an account exists, so calls made before the account is added are
 * dropped silently; each getter falls back to an empty string or 0 in that case. Strings are
 * stored as they are, while integers go through String.valueOf on write and Integer.parseInt on
 * read. Some methods share keys: setAccountName and getAccountName both use "password_lock_words",
 * and setSyncInterval writes the "error_count" key that getRetryCount reads.
 */
package com.velvovik.cloud.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.velvovik.library.util.DebugLog;

/**
 * Keeps account settings as user data of the app's account in AccountManager.
 */
public class AccountDataStore implements com.velvovik.library.settings.SettingsStore {

    /**
     * Every accessor here uses only the first account of type "com.velvovik.yunku.cywp"; any others
     * are ignored.
     */
    @Override
    public String getServerUrl(Context context) {
         // The empty string is returned only when there is no account; with an account but no
         // "key" entry, getUserData returns null, so callers can see null as well as "".
         String  serverUrl = "";
        AccountManager am = AccountManager.get(context);
        if(am!=null){
            Account[] accounts = am.getAccountsByType("com.velvovik.yunku.cywp");
            if(accounts.length>0){
                serverUrl = am.getUserData(accounts[0],"key");
            }
        }
        return serverUrl;
    }

    @Override
    public boolean isAutoUpload(Context context) {
        boolean is_auto_upload = false;
        AccountManager am = AccountManager.get(context);
        if(am!=null){
            Account[] accounts = am.getAccountsByType("com.velvovik.yunku.cywp");
            if (accounts!=null && accounts.length>0){
                // No user data is read, so the result is true exactly when an account of the type
                // is present.
                is_auto_upload = true;
            }
        }
        return is_auto_upload;
    }

    @Override
    public int getSyncMode(Context context) {
        int id = 0;
        AccountManager am = AccountManager.get(context);
        if(am!=null){
            Account[] accounts = am.getAccountsByType("com.velvovik.yunku.cywp");
            if(accounts!=null&&accounts.length>0){
                String str_id = am.getUserData(accounts[0],"id");
                if(!TextUtils.isEmpty(str_id)){
                    // Integer.parseInt throws NumberFormatException for a non-numeric stored
                    // value; an empty or missing value falls back to 0 through the isEmpty check.
                    id = Integer.parseInt(str_id);
                }
            }
        }
        return id;
    }

    @Override
    public void setAccountName(Context context, String value) {
        AccountManager am = AccountManager.get(context);
        if(am!=null){
            Account[] accounts = am.getAccountsByType("com.velvovik.yunku.cywp");
            if(accounts.length>0){
                am.setUserData(accounts[0],"password_lock_words",value);
            }
        }
    }

    @Override
    public void setAuthToken(Context context, String name) {
        AccountManager accountManager = AccountManager.get(context);
        if(null!=accountManager){
            Account[] accounts = accountManager.getAccountsByType("com.velvovik.yunku.cywp");
            if(accounts.length>0){
                // The value is kept as plain user data under "authtoken", which is separate from
                // AccountManager's own auth-token storage.
                accountManager.setUserData(accounts[0],"authtoken",name);
            }
        }
    }

    @Override
    public String getAccountName(Context context) {
        String accountName = "";
        AccountManager am = AccountManager.get(context);
        if(am!=null){
            Account[] accounts = am.getAccountsByType("com.velvovik.yunku.cywp");
            if(accounts.length>0){
                String lock_words = am.getUserData(accounts[0],"password_lock_words");
                accountName = lock_words;
            }
        }
        return accountName;
    }

    @Override
    public String getAuthToken(Context context) {
        String authtoken = "";
        AccountManager am = AccountManager.get(context);
        if(am!=null){
            Account[] accounts = am.getAccountsByType("com.velvovik.yunku.cywp");
            if(accounts.length>0){
                authtoken = am.getUserData(accounts[0],"authtoken");
            }
        }
        return authtoken;
    }

    @Override
    public int getRetryCount(Context context) {
        int error_count  = 0;
        AccountManager am = AccountManager.get(context);
        if(am!=null){
            Account[] accounts = am.getAccountsByType("com.velvovik.yunku.cywp");
            if(accounts!=null && accounts.length>0){
                String count = am.getUserData(accounts[0],"error_count");
                if(!TextUtils.isEmpty(count)){
                    error_count = Integer.parseInt(count);
                }
            }
        }

        return error_count;
    }

    @Override
    public void setSyncInterval(Context context, int value) {
        AccountManager am = AccountManager.get(context);
        if(am!=null){
            Account[] accounts = am.getAccountsByType("com.velvovik.yunku.cywp");
            if(accounts!=null &&accounts.length>0){
                // The value is written as decimal text under "error_count"; for example
                // setSyncInterval(ctx, 5) stores "5", and getRetryCount then returns 5.
                am.setUserData(accounts[0],"error_count",String.valueOf(value));
            }
        }

    }

    @Override
    public void setLoginType(Context context, int id) {
        DebugLog.logTrace("account_id","saveAccountID id\uff1a"+id);
        AccountManager am = AccountManager.get(context);
        if(am!=null){
            Account[] accounts = am.getAccountsByType("com.velvovik.yunku.cywp");
            if(accounts!=null && accounts.length>0){
                // An id of 0 is never written, so passing 0 leaves any earlier id in place;
                // getSyncMode also returns 0 when nothing is stored.
                if(id!=0){
                    am.setUserData(accounts[0],"id",String.valueOf(id));
                }
            }
        }
    }
}
