/*
 * Shows the four-digit unlock screen. onCreate loads the stored password hash and the persisted
 * miss count from AppConfig, then hands one PasswordTextWatcher, built with this activity, to all
 * four digit fields. The progress popup is dismissed in onDestroy.
 */
package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.library.AppConfig;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.yunku.cywp.R;

/**
 * Unlocks the app with the 4-digit number lock (PasswordTextWatcher checks the code; five misses
 * log out).
 */
public class PassActivity extends BaseActivity {
    EditText digit1, digit2, digit3, digit4;
    String passwordHash;
    PopupWindow popupWindow;
    /**
     * Loaded from AppConfig, so the count carries on from earlier sessions instead of starting at
     * zero.
     */
    int errorCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock);
        passwordHash = AppConfig.getNumberPassword(this);
        errorCount = AppConfig.getPasswordErrorCount(this);
        // A spinner popup; it is created here but not shown by this file.
        popupWindow = new PopupWindow(new ProgressBar(this), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.enter_password_tv)).setText(R.string.tip_input_password);
        digit1 = (EditText) findViewById(R.id.pwd_et1);
        digit2 = (EditText) findViewById(R.id.pwd_et2);
        digit3 = (EditText) findViewById(R.id.pwd_et3);
        digit4 = (EditText) findViewById(R.id.pwd_et4);
        PasswordTextWatcher watcher = new PasswordTextWatcher(this);
        digit1.addTextChangedListener(watcher);
        digit2.addTextChangedListener(watcher);
        digit3.addTextChangedListener(watcher);
        digit4.addTextChangedListener(watcher);
        // Entry starts at the first digit.
        digit1.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the popup window does not outlive the activity.
        popupWindow.dismiss();
        super.onDestroy();
    }
}
