/*
 * Opens the password dialog when row 0's switch flips: mode 2 to set a password when turned on,
 * mode 0 to confirm removal when turned off.
 */
package com.velvovik.cloud.adapter;

import android.widget.CompoundButton;

class LockSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final LockSettingAdapter owner;

    LockSwitchListener(LockSettingAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            owner.showPasswordDialog(2);
        } else {
            owner.showPasswordDialog(0);
        }
    }
}
