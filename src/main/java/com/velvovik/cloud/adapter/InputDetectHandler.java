/*
 * Turns message codes into keyboard events on an InputDetectLinearLayout. Code 1 calls
 * dispatchKeyboardShown, code 2 calls dispatchKeyboardHidden, and other codes are ignored.
 * Handling runs on the looper of the thread that created the handler.
 */
package com.velvovik.cloud.adapter;

import android.os.Handler;
import android.os.Message;

class InputDetectHandler extends Handler {

    final InputDetectLinearLayout layout;

    InputDetectHandler(InputDetectLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                layout.dispatchKeyboardShown();
                break;

            case 2:
                layout.dispatchKeyboardHidden();
                break;
        }
    }
}
