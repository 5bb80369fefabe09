package com.velvovik.library.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast on the main thread for a caller on another thread (MessageUtil).
 */
final class ToastRunnable implements Runnable {
    final Context context;
    final String message;
    final int duration;

    ToastRunnable(Context context, String message, int duration) {
        this.context = context;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, duration).show();
    }
}
