/*
 * Runnable that restores a row's listview_selector background, undoing the list_selected colour
 * FolderListAdapter applies when it posts this.
 */
package com.velvovik.cloud.adapter;

import android.view.View;

import com.velvovik.yunku.cywp.R;

class ClearHighlightRunnable implements Runnable {

    final FolderListAdapter adapter;
    final View view;

    ClearHighlightRunnable(FolderListAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void run() {
        view.setBackgroundResource(R.drawable.listview_selector);
    }
}
