/*
 * Starts the chosen menu entry's intent for a result with request code 2, so the user center gets
 * the outcome in onActivityResult.
 */
package com.velvovik.cloud.activitys;

import java.util.ArrayList;

import com.velvovik.library.dialog.ItemCallback;

class MenuItemClickListener implements ItemCallback {
    final UserCenterActivity activity;
    final ArrayList items;

    MenuItemClickListener(UserCenterActivity a, ArrayList l2) {
        activity = a;
        items = l2;
    }

    @Override
    public void onItemSelected(int position) {
        MenuItem2 item = (MenuItem2) items.get(position);
        activity.startActivityForResult(item.intent, 2);
    }
}
