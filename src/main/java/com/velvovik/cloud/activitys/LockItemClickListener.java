/*
 * List item listener for the lock settings screen. It keeps the activity and the
 * LockSettingAdapter, and asks the adapter to show its password dialog when a row is tapped.
 */
package com.velvovik.cloud.activitys;

import android.view.View;
import android.widget.AdapterView;

import com.velvovik.cloud.adapter.LockSettingAdapter;

class LockItemClickListener implements AdapterView.OnItemClickListener {
    final LockSettingActivity activity;
    final LockSettingAdapter adapter;

    LockItemClickListener(final LockSettingActivity activity, final LockSettingAdapter lockSettingAdapter) {
        this.activity = activity;
        this.adapter = lockSettingAdapter;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view,
                            final int position, final long id) {
        // Only the row at position 1 reacts, passing 1 to showPasswordDialog; taps on any other
        // row, including 0, do nothing here.
        if (position == 1) {
            this.adapter.showPasswordDialog(1);
        }
    }
}
