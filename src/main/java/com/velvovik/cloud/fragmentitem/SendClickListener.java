/*
 * Builds a chat message from the input box and hands it to the fragment's resendMessage. The
 * message is typed file, with the file's metadata as JSON, when a file is attached, and typed text
 * otherwise. The member id and display name both come from the position given at construction.
 */
package com.velvovik.cloud.fragmentitem;

import android.view.View;

import com.velvovik.library.data.ChatMetaData;
import com.velvovik.library.data.TaskData;

class SendClickListener implements View.OnClickListener {
    private final ChatFragment fragment;
    private final int position;

    SendClickListener(ChatFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public void onClick(View v) {
        TaskData task = new TaskData();
        task.setTime(System.currentTimeMillis());
        task.setChatId("" + fragment.chatId);
        task.setContent(fragment.editText.getText().toString());
        task.setStatus(1);
        task.setName(fragment.chatAdapter.getDisplayName(null, position));
        task.setMemberId(position);
        if (fragment.selectedFile != null) {
            task.setType("file");
            task.setMetadata(ChatMetaData.createFromFileData(fragment.selectedFile).toJsonString());
        } else {
            task.setType("text");
        }
        // The input and the attachment are cleared only after the TaskData has copied the text and
        // built the file metadata.
        fragment.editText.setText("");
        fragment.hideSelectedFile();
        fragment.resendMessage(task);
    }
}
