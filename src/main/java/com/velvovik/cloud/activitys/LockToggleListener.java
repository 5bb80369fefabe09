/*
 * Reacts to the lock-pattern switch on the pattern settings screen by starting LockPatternActivity
 * to create or confirm a pattern, then storing the switch state in AppConfig. Request codes 1
 * (create) and 2 (compare) come back to LockPatternSettingActivity through the platform's activity
 * result.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.widget.CompoundButton;

import com.velvovik.library.AppConfig;

class LockToggleListener implements CompoundButton.OnCheckedChangeListener {
    final LockPatternSettingActivity activity;

    LockToggleListener(final LockPatternSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton,
                                 final boolean isChecked) {
        // Turning on while no pattern is set clears the password lock flag first and asks for a
        // new pattern; turning off while one is set asks for the old pattern.
        if (isChecked && !AppConfig.isLockPattern(this.activity)) {
            AppConfig.setPasswordLockStatus(this.activity, false);
            this.activity.startActivityForResult(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                    this.activity, LockPatternActivity.class), 1);
        } else if (!isChecked && AppConfig.isLockPattern(this.activity)) {
            this.activity.startActivityForResult(new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
                    this.activity, LockPatternActivity.class), 2);
        }
        // Runs on every change, so the stored flag follows the switch before the started activity
        // returns any result.
        AppConfig.setLockPattern(this.activity, isChecked);
    }
}
