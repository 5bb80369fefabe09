/*
 * Sends the request chosen in the library delete dialog and shows a loading dialog bound to the
 * task that results.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class LibDeleteConfirmListener implements ButtonCallback
{
    private final LibDeleteClickListener parent;

    LibDeleteConfirmListener(LibDeleteClickListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onClick(Dialog dialog)
    {
        // Member type 0 calls quitLibrary and any other type calls loadQuota. Both get the
        // activity as their first two arguments plus the library's org id, matching the message
        // chosen in LibDeleteClickListener.
        if (parent.library.getMemberType() == 0) {
            parent.activity.firstTask = CloudClient.getInstance().quitLibrary(parent.activity, parent.activity,
                    parent.library.getOrgId());
        } else {
            parent.activity.firstTask = CloudClient.getInstance().loadQuota(parent.activity, parent.activity,
                    parent.library.getOrgId());
        }
        if (parent.activity.firstTask != null)
            MessageUtil.showLoading(parent.activity, parent.activity.getString(R.string.sending), parent.activity.firstTask);
    }
}
