/*
 * Applies progress messages to the dialog's bar and percent text. It holds the dialog only weakly
 * and does nothing once the dialog is collected; message codes other than 6 are ignored.
 */
package com.velvovik.cloud.transfer;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ProgressHandler extends Handler {
    private final WeakReference<FileOpenDialog> ownerRef;

    public ProgressHandler(FileOpenDialog owner) {
        ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        FileOpenDialog owner = ownerRef.get();
        if (owner != null) {
            switch (msg.what) {
                case 6:
                    // The first progress message after show or a dismiss switches the bar to
                    // determinate with a 0–100 range, and progressReady stops that setup from
                    // repeating. For example, arg1 42 shows "42 %".
                    if (!owner.progressReady) {
                        owner.progressReady = true;
                        owner.progressBar.setIndeterminate(false);
                        owner.progressBar.setMax(100);
                    }
                    owner.progressBar.setProgress(msg.arg1);
                    owner.progressCountText.setText(msg.arg1 + " %");
                    break;
                default:
                    break;
            }
        }

    }
}
