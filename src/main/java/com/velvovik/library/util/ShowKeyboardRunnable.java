/*
 * Runnable that, when run, asks the InputMethodManager to show the soft keyboard for one EditText,
 * so the request can be posted to run later.
 */
package com.velvovik.library.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keyboard display runnable
 */
final class ShowKeyboardRunnable implements Runnable {
    final Context context;
    final EditText editText;

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param editText EditText输入窗口
     */
    ShowKeyboardRunnable(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    @Override
    public void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 requests neither an implicit nor a forced show.
        inputMethodManager.showSoftInput(editText, 0);
    }
}
