/*
 * Menu for choosing a lock type. It slides in from the bottom over a transparent theme, and each
 * row opens the matching setting screen.
 */
package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.view.View;

import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

/**
 * Chooses the kind of app lock while none is set: pattern (LockPatternSettingActivity) or number
 * (LockSettingActivity); both return to the settings once their lock is on.
 */
public class LockModeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The animations and theme are set before super.onCreate runs.
        setTransitionAnim(R.anim.slide_in_from_bottom, R.anim.hold, R.anim.hold, R.anim.slide_out_to_bottom);
        setThemeId(R.style.Theme_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_type);
        findViewById(R.id.rl_lock_type_pattern).setOnClickListener(this);
        findViewById(R.id.rl_lock_type_number).setOnClickListener(this);
        findViewById(R.id.ll_lock_type_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_lock_type_pattern:
                DensityUtil.openActivity(this, LockPatternSettingActivity.class);
                break;
            case R.id.rl_lock_type_number:
                DensityUtil.openActivity(this, LockSettingActivity.class);
                break;
            case R.id.ll_lock_type_cancel:
                // Cancel only closes this menu; no lock setting is changed.
                finish();
                break;
        }
    }
}
