/*
 * Reports a long press on a message bubble or its text to the action listener, finding the message
 * by the tagged position.
 */
package com.velvovik.cloud.adapter;

import android.view.View;

import com.velvovik.library.data.TaskData;

class ItemLongClickListener implements View.OnLongClickListener {
    final ChatAdapter adapter;

    ItemLongClickListener(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        if (adapter.actionListener != null) {
            int position = (int) v.getTag();
            TaskData data = adapter.items.get(position);
            adapter.actionListener.onItemLongClick(data);
            // LinkSpan skips the next link click and then clears this flag.
            ChatAdapter.suppressClick = true;
        }
        return true;
    }
}
