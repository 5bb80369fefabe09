/*
 * Click handler for one popup item. It reports the group and child position to the popup's
 * listener. Then, unless that group's item is marked keep-open, it flags the popup as clicked and
 * posts an ItemClickRunnable, so the popup is dismissed after the current click handling returns.
 */
package com.velvovik.library.popup;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final int groupPosition, childPosition;
    final ActionPopupWindow adapter;

    ItemClickListener(ActionPopupWindow popupWindow, int group, int child) {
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
            view.post(new ItemClickRunnable(this));
        }
    }
}
