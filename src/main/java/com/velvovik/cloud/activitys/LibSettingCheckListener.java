/*
 * Sends a library notify-switch change. Each toggle shows a loading dialog whose back key is
 * handled by SyncCancelKeyListener, then starts loadCounts for the activity's libraryId.
 */
package com.velvovik.cloud.activitys;

import android.widget.CompoundButton;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class LibSettingCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final LibSettingActivity activity;
    final MountMemberInfo library;

    LibSettingCheckListener(LibSettingActivity activity, MountMemberInfo library)
    {
        this.activity = activity;
        this.library = library;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked)
    {
        MessageUtil.showLoadingWithKeyListener(this.activity, this.activity.getString(R.string.sending), new SyncCancelKeyListener(this, view), false);
        // Checked maps to 0 and unchecked to 1. The task is stored in secondTask after the dialog
        // is shown, and that field is where the back-key listener looks for it.
        activity.secondTask = CloudClient.getInstance().loadCounts(activity, activity, activity.libraryId, isChecked ? 0 : 1);
    }
}
