/*
 * Settings screen. Two switches mirror the push and ringtone preferences kept in AppConfig, and
 * three rows clear the cache, send feedback mail and open the lock setup. The cache size reads
 * "computing" until the callback built around this activity receives the calculated size. The lock
 * status line is refreshed in onStart. A static reference to the running screen is kept from
 * onCreate until onDestroy.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.views.SwitchButton;
import com.velvovik.library.AppConfig;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    TextView cacheSizeView;

    private TextView lockStatusView;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no settings screen exists.
     */
    private static SettingActivity instance;

    /**
     * Needs cacheSizeView, so it is called at the end of onCreate, after the views have been
     * found.
     */
    final void initActionBar() {
        cacheSizeView.setText(R.string.computing);
        AppConfig.calculateCacheSize(new CacheSizeCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_clear_cache_ll:
                MessageUtil.showClearCacheDialog(this, new ClearCacheCallback(this));
                break;
            case R.id.setting_feedback_ll:
                Intent it = new Intent(Intent.ACTION_SENDTO);
                it.setType("text/plain");
                it.setData(Uri.parse("mailto:"));

                // The subject is filled in with the account name and the app version, and a
                // chooser lets the user pick a mail app.
                String subject = String.format(getString(R.string.format_advise_email_title),
                        CloudClient.getInstance().getAccountName(), DensityUtil.getVersionName(this));
                it.putExtra(Intent.EXTRA_SUBJECT, subject);
                startActivity(Intent.createChooser(it, getString(R.string.title_send_email)));
                break;
            case R.id.setting_lock_ll:
                // A number password takes precedence over a pattern, in the same order onStart
                // uses. "lockmode" is 1 for a number password and -1 for a pattern; with neither
                // set, LockModeActivity is opened to choose a mode.
                if (AppConfig.hasNumberPassword(this)) {
                    Intent intent = new Intent(this, LockSelectActivity.class);
                    intent.putExtra("lockmode", 1);
                    startActivity(intent);
                } else if (AppConfig.isLockPattern(this)) {
                    Intent intent = new Intent(this, LockSelectActivity.class);
                    intent.putExtra("lockmode", -1);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LockModeActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        getSupportActionBar().show();
        setTitle(R.string.title_setting);

        // Each switch gets its stored value before its listener is attached, so the initial values
        // cannot reach the listeners.
        SwitchButton pushSwitch = (SwitchButton) findViewById(R.id.setting_access_push_switch_btn);
        pushSwitch.setChecked(AppConfig.isAccessPushMessage(this));
        pushSwitch.setOnCheckedChangeListener(new SettingEnableListener(this));
        SwitchButton soundSwitch = (SwitchButton) findViewById(R.id.setting_access_push_sound_btn);
        soundSwitch.setChecked(AppConfig.isRingtone(this));
        soundSwitch.setOnCheckedChangeListener(new SettingDisableListener(this));

        findViewById(R.id.setting_clear_cache_ll).setOnClickListener(this);
        findViewById(R.id.setting_feedback_ll).setOnClickListener(this);
        findViewById(R.id.setting_lock_ll).setOnClickListener(this);
        cacheSizeView = (TextView) findViewById(R.id.setting_cache_size_tv);
        lockStatusView = (TextView) findViewById(R.id.setting_lock_status);

        instance = this;

        initActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the lock screens shows the current mode.
        if (AppConfig.hasNumberPassword(this)) {
            lockStatusView.setText(R.string.lock_mode_number_title);
        } else {
            if (AppConfig.isLockPattern(this)) {
                lockStatusView.setText(R.string.lock_mode_pattern_title);
            } else {
                lockStatusView.setText(R.string.closed);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
