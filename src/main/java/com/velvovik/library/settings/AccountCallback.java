/*
 * Hooks called on login and on logout, each given a Context.
 */
package com.velvovik.library.settings;

import android.content.Context;

public interface AccountCallback {
    public void onLogin(Context context);

    public void onLogout(Context context);
}
