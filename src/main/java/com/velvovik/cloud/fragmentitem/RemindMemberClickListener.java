/*
 * Opens RemindMemberListActivity for the current chat. It passes the chat title, the chatId as
 * org_id and the entId. The result comes back to the fragment under request code 1013.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Intent;
import android.view.View;

import com.velvovik.cloud.activitys.RemindMemberListActivity;

class RemindMemberClickListener implements View.OnClickListener {
    private final ChatFragment fragment;

    RemindMemberClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), RemindMemberListActivity.class);
        intent.putExtra("name", fragment.chatTitle);
        intent.putExtra("org_id", fragment.chatId);
        intent.putExtra("ent_id", fragment.entId);
        fragment.startActivityForResult(intent, 1013);
    }
}
