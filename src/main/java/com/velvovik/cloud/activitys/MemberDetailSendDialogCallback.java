/*
 * Dialog button callback on the member detail screen. It sends an invitation for the shown member
 * through CloudClient and, when a request task comes back, shows a sending progress dialog tied to
 * that task.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class MemberDetailSendDialogCallback implements ButtonCallback {
    final MemberDetailActivity activity;

    MemberDetailSendDialogCallback(final MemberDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final Dialog dialog) {
        // The new invitation request replaces activity.task, using orgId and the member's type
        // (the invited role).
        this.activity.task = CloudClient
                .getInstance()
                .sendInvitation(this.activity, activity,
                        this.activity.orgId,
                        this.activity.member.getType(),
                        this.activity.member);
        // A null task means no request is running, so the progress dialog is skipped rather than
        // shown with nothing to wait on.
        if (this.activity.task != null)
            MessageUtil.showProgressDialog(this.activity, this.activity.getString(R.string.sending),
                    this.activity.task);
    }
}
