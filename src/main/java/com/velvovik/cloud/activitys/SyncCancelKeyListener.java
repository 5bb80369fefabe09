package com.velvovik.cloud.activitys;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.velvovik.library.util.MessageUtil;

/**
 * Back on the loading dialog cancels the pending request and resets the switch to the library's
 * stored notify setting (checked = muted).
 */
class SyncCancelKeyListener implements DialogInterface.OnKeyListener
{
    final LibSettingCheckListener parent;
    private final CompoundButton button;

    SyncCancelKeyListener(LibSettingCheckListener parent, CompoundButton button)
    {
        this.parent = parent;
        this.button = button;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
    {
        // Acts only on key release, so one press acts once. Returning false keeps the default
        // handling.
        if(keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
            if(parent.activity.secondTask != null){
                parent.activity.secondTask.cancel(true);
            }
            this.button.setChecked(!parent.library.isAllowNotify());
            MessageUtil.dismissLoading(parent.activity);
        }

        return false;
    }
}
