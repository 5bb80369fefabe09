/*
 * Each time a switch changes to off, it hands that switch to the activity's checkPermission;
 * switching on is ignored.
 */
package com.velvovik.cloud.activitys;

import android.widget.CompoundButton;

class LinkSwitchOffListener implements CompoundButton.OnCheckedChangeListener
{
    private final LinkSettingActivity activity;

    LinkSwitchOffListener(LinkSettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked)
    {
        //如果开关状态Off
        if (!isChecked){
            activity.checkPermission(v);
        }
    }
}
