/*
 * Behaves like ItemClickListener: it reports the positions to the popup's listener, then, unless
 * the group's item is keep-open, flags the popup as clicked and posts an ItemTapRunnable to
 * dismiss it later.
 */
package com.velvovik.library.popup;

import android.view.View;

class ItemTapListener implements View.OnClickListener {
    final ActionPopupWindow adapter;

    final int groupPosition, childPosition;

    ItemTapListener(ActionPopupWindow popupWindow, int group, int child) {
        adapter = popupWindow;
        groupPosition = group;
        childPosition = child;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(adapter, groupPosition, childPosition);
        }

        if (!adapter.getItem(groupPosition).isKeepOpen()) {
            adapter.itemClicked = true;
            view.post(new ItemTapRunnable(this));
        }
    }
}
