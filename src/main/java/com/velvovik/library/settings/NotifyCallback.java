/*
 * Hooks for a running task: start and finish with a Context, plus a progress count and text
 * messages.
 */
package com.velvovik.library.settings;

import android.content.Context;

public interface NotifyCallback {
    public void onStart(Context context);

    public void onProgress(int total);

    public void onMessage(String message);

    public void onFinish(Context context);
}
