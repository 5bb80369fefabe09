/*
 * Forwards a tap on a message bubble to the adapter's action listener, finding the message by the
 * row position tagged in getView.
 */
package com.velvovik.cloud.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final ChatAdapter adapter;

    ItemClickListener(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (adapter.itemClickListener != null) {
            adapter.actionListener.onItemClick(adapter.items.get(position));
        }
    }
}
