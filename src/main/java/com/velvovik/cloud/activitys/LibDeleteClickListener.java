/*
 * Asks the user to confirm leaving or deleting a cloud library before any request is sent. The
 * message depends on the member type, and the positive button hands this listener to
 * LibDeleteConfirmListener.
 */
package com.velvovik.cloud.activitys;

import android.view.View;

import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.yunku.cywp.R;

class LibDeleteClickListener implements View.OnClickListener
{
    /**
     * activity and library are package-private so the confirm listener can read them through its
     * parent.
     */
    final LibSettingActivity activity;
    final MountMemberInfo library;

    LibDeleteClickListener(LibSettingActivity activity, MountMemberInfo library)
    {
        this.activity = activity;
        this.library = library;
    }

    @Override
    public void onClick(View view)
    {
        String message = library.getMemberType() == 0 ? activity.getString(R.string.tip_sure_to_quit_cloud_lib) : activity.getString(R.string.tip_sure_to_delete_cloud_lib);
        AlertDialogBuilder.create(activity)
                .setTitle(activity.getString(R.string.tip))
                .setMessage(message)
                .setPositiveButton(new LibDeleteConfirmListener(this))
                .setNegativeButton((ButtonCallback)null)
                .build().show();
    }
}
