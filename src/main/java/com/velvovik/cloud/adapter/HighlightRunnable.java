/*
 * Runnable that, when run, sets the list selector drawable as the background of the row view it
 * was given, and changes nothing else.
 */
package com.velvovik.cloud.adapter;

import android.view.View;

import com.velvovik.yunku.cywp.R;

class HighlightRunnable implements Runnable {
    final FileListAdapter2 adapter;
    final View view;

    HighlightRunnable(FileListAdapter2 adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }

    public void run() {
        this.view.setBackgroundResource(R.drawable.listview_selector);
    }
}
