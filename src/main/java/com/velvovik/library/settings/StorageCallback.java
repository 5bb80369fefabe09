/*
 * Operations on a storage target, most taking a Context: adding and removing content Uris, passing
 * in a SimpleCallback or UserInfo, reading and setting an enabled flag, checking whether it is
 * configured, and clearing it.
 */
package com.velvovik.library.settings;

import android.content.Context;
import android.net.Uri;

import com.velvovik.library.callback.SimpleCallback;
import com.velvovik.library.data.UserInfo;

public interface StorageCallback {
    public void addUri(Context context, Uri uri);

    public void removeUri(Context context, Uri uri);

    public void setInfo(Context context, SimpleCallback callback);

    public void setUserInfo(Context context, UserInfo info);

    public boolean isEnabled(Context context);

    public void setEnabled(Context context, boolean enabled);

    public boolean isConfigured(Context context);

    public void clear();
}
