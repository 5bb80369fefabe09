/*
 * Ties the preview switch to another link switch. Turning that switch on forces preview on and
 * locks it. Turning it off unlocks preview but leaves preview checked or unchecked as it was.
 */
package com.velvovik.cloud.activitys;

import android.widget.CompoundButton;

class LinkEnableToggleListener implements CompoundButton.OnCheckedChangeListener
{
    private final LinkSettingActivity activity;

    LinkEnableToggleListener(LinkSettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked)
    {
        if (!isChecked) {
            activity.previewSwitch.setEnabled(true);
        }else {
            activity.previewSwitch.setEnabled(false);
            activity.previewSwitch.setChecked(true);
        }
    }
}
