/*
 * Dialog click listener whose onClick does nothing with the dialog, the pressed button or the
 * stored activity.
 */
package com.velvovik.cloud.activitys;

import android.content.DialogInterface;

class LinkDialogNoOpListener implements DialogInterface.OnClickListener
{
    private final LinkSettingActivity activity;

    LinkDialogNoOpListener(LinkSettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
