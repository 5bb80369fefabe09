/*
 * Dialog button callback that only dismisses the dialog it is given; the stored activity is never
 * read.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;

import com.velvovik.library.dialog.ButtonCallback;

class LinkDialogDismissListener implements ButtonCallback
{
    private final LinkSettingActivity activity;

    LinkDialogDismissListener(LinkSettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(Dialog dialog)
    {
        dialog.dismiss();
    }
}
