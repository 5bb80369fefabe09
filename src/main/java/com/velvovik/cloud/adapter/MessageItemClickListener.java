/*
 * Forwards a tap on a whole message row to the adapter's handler. It passes the row's action icon,
 * whose position tag identifies the message.
 */
package com.velvovik.cloud.adapter;

import android.view.View;

class MessageItemClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final MessageViewHolder holder;

    MessageItemClickListener(MessageListAdapter adapter, MessageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        adapter.onClick(holder.actionIcon);

    }
}
