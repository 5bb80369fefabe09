/*
 * Dialog button callback that builds a TaskData chat message from the dialog's text and the
 * MessageData it was created with, then sends it through ChatSocketManager.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.velvovik.cloud.socket.ChatSocketManager;
import com.velvovik.library.ApiClient;
import com.velvovik.library.data.MessageData;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class SendTextDialogCallback implements ButtonCallback {
    final MessageActivity activity;
    final MountMemberInfo contact;
    final MessageData message;

    SendTextDialogCallback(final MessageActivity activity, final MountMemberInfo contact, final MessageData message) {
        this.activity = activity;
        this.contact = contact;
        this.message = message;
    }

    @Override
    public void onClick(final Dialog dialog) {
        // The text is taken exactly as typed, so an empty field still produces a message with
        // empty content.
        final String string = ((EditText) dialog.findViewById(R.id.dialog_edit)).getText().toString();
        final TaskData taskData = new TaskData();
        taskData.setMemberName(ApiClient.getInstance().getAccountInfo().getMemberName());
        // The target is the contact's org id turned into a string; for example, org 42 becomes
        // "42".
        taskData.setTargetId(this.contact.getOrgId() + "");
        // The type is "file" only when metadata exists with a non-empty full path; every other
        // case, including metadata without a path, is sent as "text".
        if (this.message.getMetaData() != null
                && !TextUtils.isEmpty(this.message.getMetaData().getFullpath())) {
            taskData.setType("file");
        } else {
            taskData.setType("text");
        }
        taskData.setContent(string);
        // Dateline is the local clock time in milliseconds at the moment of sending.
        taskData.setDateline(System.currentTimeMillis());
        // Metadata is attached as JSON whenever it is present, even on a "text" message.
        if (this.message.getMetaData() != null) {
            taskData.setMetadata(this.message.getMetaData().toJsonString());
        }
        // The returned task replaces requestTask; without one the result was already reported.
        this.activity.requestTask = ChatSocketManager.getInstance().sendMessage(taskData, activity);
        if (this.activity.requestTask != null) {
            MessageUtil.showProgressDialog(this.activity, this.activity.getString(R.string.sending), this.activity.requestTask);
        }
    }
}
