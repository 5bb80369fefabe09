package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bratania.android.lockpattern.settings.DisplayPrefs;
import bratania.android.lockpattern.settings.SystemPrefs;
import bratania.android.lockpattern.util.IEncrypter;
import bratania.android.lockpattern.widget.LockPatternView;

import com.velvovik.library.AppConfig;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a pattern: ACTION_CREATE_PATTERN records a new one (drawn twice), ACTION_COMPARE_PATTERN
 * checks it against the stored one (unlock, or before a change), ACTION_VERIFY_PATTERN has the
 * pattern of EXTRA_PATTERN drawn again. Result codes: RESULT_OK, 0 cancelled, 2 too many wrong
 * tries (the account is logged out), 3 forgot pattern.
 */
public class LockPatternActivity extends Activity {
    static final String TAG = LockPatternActivity.class.getName();

    public static final String ACTION_CREATE_PATTERN = TAG + ".create_pattern";
    public static final String ACTION_COMPARE_PATTERN = TAG + ".compare_pattern";
    public static final String ACTION_VERIFY_PATTERN = TAG + ".verify_pattern";

    public static final String EXTRA_PATTERN = TAG + ".pattern";
    public static final String EXTRA_RETRY_COUNT = TAG + ".retry_count";
    public static final String EXTRA_PENDING_INTENT_FORGOT_PATTERN = TAG + ".pending_intent_forgot_pattern";

    int maxRetries;
    int minWiredDots;
    boolean autoSavePattern;
    /** No encrypter class is configured in this app: patterns are kept as SHA-1 text. */
    IEncrypter encrypter;
    int retryCount = 0;
    PatternStage buttonCommand;
    Intent intentResult;

    TextView infoTextView;
    LockPatternView lockPatternView;
    View progressView;
    View retryTipView;
    Button confirmButton;
    PatternStateListener statusView;
    final Runnable clearPatternRunnable = new PatternClearRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxRetries = DisplayPrefs.validMaxRetries(this, DisplayPrefs.getMaxRetries(this));
        retryCount = AppConfig.getPasswordErrorCount(this);
        minWiredDots = DisplayPrefs.validMinWiredDots(this, DisplayPrefs.getMinWiredDots(this));
        autoSavePattern = SystemPrefs.isAutoSavePattern(this);
        intentResult = new Intent();
        setResult(RESULT_CANCELED, intentResult);

        setContentView(R.layout.alp_42447968_lock_pattern_activity);
        infoTextView = (TextView) findViewById(R.id.alp_42447968_textview_info);
        progressView = findViewById(R.id.alp_42447968_progressbar);
        retryTipView = findViewById(R.id.alp_42447968_textview_forgot_pattern);
        retryTipView.setOnClickListener(new ForgotPatternClickListener(this));
        confirmButton = (Button) findViewById(R.id.alp_42447968_button_confirm);
        confirmButton.setOnClickListener(new PatternButtonClickListener(this));
        findViewById(R.id.alp_42447968_button_cancel).setOnClickListener(new PatternCancelClickListener(this));
        findViewById(R.id.alp_42447968_root).setOnClickListener(new EmptyPatternClickListener(this));
        lockPatternView = (LockPatternView) findViewById(R.id.alp_42447968_view_lock_pattern);
        statusView = new PatternStateListener(this);
        lockPatternView.setOnPatternListener(statusView);

        String action = getIntent().getAction();
        if (ACTION_CREATE_PATTERN.equals(action)) {
            buttonCommand = PatternStage.CONTINUE;
            findViewById(R.id.alp_42447968_viewgroup_footer).setVisibility(View.VISIBLE);
            infoTextView.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
        } else if (ACTION_COMPARE_PATTERN.equals(action)) {
            infoTextView.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        } else if (ACTION_VERIFY_PATTERN.equals(action)) {
            infoTextView.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            ArrayList<LockPatternView.Cell> pattern = getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
            lockPatternView.setPattern(LockPatternView.DisplayMode.Animate, pattern);
        }
    }

    /**
     * Create flow: a pattern shorter than the minimum is refused; the first drawing is recorded,
     * the second one is checked against it.
     */
    void createPattern(List<LockPatternView.Cell> pattern) {
        if (pattern.size() < minWiredDots) {
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            infoTextView.setText(getString(R.string.alp_42447968_msg_connect_x_dots, minWiredDots));
            lockPatternView.postDelayed(clearPatternRunnable, 1000L);
            return;
        }
        if (getIntent().hasExtra(EXTRA_PATTERN)) {
            new PatternConfirmTask(this, this, progressView, pattern).execute();
        } else {
            new PatternRecordTask(this, this, progressView, pattern).execute();
        }
    }

    /**
     * Compare and verify flows: checks the drawing (LockPatternVerifyTask).
     */
    void comparePattern(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return;
        }
        new LockPatternVerifyTask(this, this, progressView, pattern).execute();
    }

    /**
     * The pattern was created or matched. A created pattern becomes the app lock (in place of the
     * number lock); a match unlocks the app and, when asked to (LockSelectActivity), goes on to set
     * a number lock instead.
     */
    void finishWithResult(char[] pattern) {
        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
            intentResult.putExtra(EXTRA_PATTERN, pattern);
            AppConfig.setLockPattern(this, true);
            AppConfig.setNumberPassword(this, "");
        } else {
            intentResult.putExtra(EXTRA_RETRY_COUNT, retryCount + 1);
            AppConfig.setPasswordLockStatus(this, false);
            if (getIntent().getBooleanExtra("pattern_to_number", false)) {
                Intent intent = new Intent(this, LockNumberActivity.class);
                intent.putExtra("number_pwd_status", 2);
                startActivity(intent);
            }
        }
        setResult(RESULT_OK, intentResult);
        finish();
    }

    void finishWithState(int resultCode) {
        if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            intentResult.putExtra(EXTRA_RETRY_COUNT, retryCount);
        }
        setResult(resultCode, intentResult);
        if (resultCode == 2) {
            DensityUtil.logout(this, true);
        }
        finish();
    }
}
