/*
 * Four single-digit fields are read together as one code. The shared watcher calls
 * isPasswordCorrect or onPasswordConfirm depending on status. Stored codes are digests, so checks
 * compare the digest of the typed input. Confirming a new code turns the pattern lock off and
 * returns to the settings screen above any others.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.library.AppConfig;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

/**
 * The 4-digit number lock by "number_pwd_status": 0 check, then turn the lock off; 1 check, then
 * change it (status 2); 2 enter a new code; 3 check, then switch to the pattern lock; 4 (after 2)
 * enter the new code again. LockNumberTextWatcher drives the four fields.
 */
public class LockNumberActivity extends BaseActivity {
    /**
     * Read from "number_pwd_status"; onPasswordConfirm changes it from 2 to 4.
     */
    int status;
    int errorCount;
    /**
     * The first entry of a new code, kept until the second entry matches it.
     */
    private String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock);
        getSupportActionBar().show();
        status = getIntent().getIntExtra("number_pwd_status", 0);
        // Status 2 shows the new-code title and prompt; every other status shows the confirm ones.
        setTitle(status == 2 ? R.string.title_password_setting : R.string.title_password_confirm);
        ((TextView) findViewById(R.id.enter_password_tv)).setText(
                status == 2 ? R.string.tip_input_new_password : R.string.tip_input_password);
        // One watcher serves all four fields, so it sees every digit change.
        LockNumberTextWatcher watcher = new LockNumberTextWatcher(this);
        ((EditText) findViewById(R.id.pwd_et1)).addTextChangedListener(watcher);
        ((EditText) findViewById(R.id.pwd_et2)).addTextChangedListener(watcher);
        ((EditText) findViewById(R.id.pwd_et3)).addTextChangedListener(watcher);
        ((EditText) findViewById(R.id.pwd_et4)).addTextChangedListener(watcher);
        findViewById(R.id.pwd_et1).requestFocus();
    }

    private String getInput() {
        // Joins the fields in order; for example "1", "2", "3" and "4" give "1234".
        return ((EditText) findViewById(R.id.pwd_et1)).getText().toString()
                + ((EditText) findViewById(R.id.pwd_et2)).getText().toString()
                + ((EditText) findViewById(R.id.pwd_et3)).getText().toString()
                + ((EditText) findViewById(R.id.pwd_et4)).getText().toString();
    }

    private void clearInput() {
        ((EditText) findViewById(R.id.pwd_et1)).setText("");
        ((EditText) findViewById(R.id.pwd_et2)).setText("");
        ((EditText) findViewById(R.id.pwd_et3)).setText("");
        ((EditText) findViewById(R.id.pwd_et4)).setText("");
        // Focus returns to the first field so the next code starts there.
        findViewById(R.id.pwd_et1).requestFocus();
    }

    boolean isPasswordCorrect() {
        // Only digests are compared; the plain code is never stored.
        return AppConfig.getNumberPassword(this).equals(DensityUtil.digest(getInput()));
    }

    /**
     * Status 2 keeps the new code and asks for it again (status 4); status 4 stores it when both
     * match: the number lock replaces the pattern lock.
     */
    void onPasswordConfirm() {
        String input = getInput();
        // Cleared before branching, so every path leaves the fields empty for the next entry.
        clearInput();
        if (status == 2) {
            newPassword = input;
            status = 4;
            ((TextView) findViewById(R.id.enter_password_tv)).setText(R.string.tip_confirm_password);
        } else if (!input.equals(newPassword)) {
            MessageUtil.showToast(this, getString(R.string.tip_passwords_different));
        } else {
            AppConfig.setNumberPassword(this, DensityUtil.digest(input));
            // The number lock replaces the pattern lock.
            AppConfig.setLockPattern(this, false);
            AppConfig.setPasswordLockStatus(this, false);
            MessageUtil.showToast(this, getString(R.string.tip_set_successful));
            Intent intent = new Intent(this, SettingActivity.class);
            // CLEAR_TOP makes SettingActivity the top screen, closing the lock screens above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
