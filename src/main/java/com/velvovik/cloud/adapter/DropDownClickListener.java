/*
 * Opens a row's drop-down by passing the row's animation layout and the position tagged on the
 * clicked view to the adapter's expandItem.
 */
package com.velvovik.cloud.adapter;

import android.view.View;

class DropDownClickListener implements View.OnClickListener {
    final FileListAdapter2 owner;
    final ListItemViewHolder holder;

    DropDownClickListener(FileListAdapter2 owner, ListItemViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        owner.expandItem(holder.animationLayout, position);
    }
}
