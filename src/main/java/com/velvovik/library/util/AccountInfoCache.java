package com.velvovik.library.util;

import com.velvovik.library.data.AccountInfoData;

/**
 * Last account info the server returned; dropped on logout (CacheManager.release).
 */
public final class AccountInfoCache {

    private static AccountInfoData accountInfo;

    public static synchronized void put(AccountInfoData info) {
        accountInfo = info;
    }

    public static synchronized AccountInfoData get() {
        return accountInfo;
    }

    static synchronized void clear() {
        accountInfo = null;
    }
}
