/*
 * Runs the activity's permission check whenever a link switch is turned off, passing the switch
 * itself; turning it on does nothing.
 */
package com.velvovik.cloud.activitys;

import android.widget.CompoundButton;

class LinkSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    private final LinkSettingActivity activity;

    LinkSwitchListener(LinkSettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        //如果开关状态Off
        if (!isChecked) {
            activity.checkPermission(buttonView);
        }
    }
}
