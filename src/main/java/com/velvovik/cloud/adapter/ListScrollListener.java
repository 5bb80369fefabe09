/*
 * Scroll listener that pauses the adapter's image loader and animation helper during scrolling,
 * when NetworkUtils asks for that, and resumes both once the list is idle.
 */
package com.velvovik.cloud.adapter;

import android.widget.AbsListView;

import com.velvovik.library.common.NetworkUtils;

class ListScrollListener implements AbsListView.OnScrollListener {
    final FileListAdapter2 adapter;

    ListScrollListener(FileListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pause loading while flinging or touch-scrolling, resume when idle
        if (scrollState == 2 || scrollState == 1) {
            // When NetworkUtils says not to pause, both helpers keep whatever paused state they
            // already had; only the idle state resumes them.
            if (NetworkUtils.shouldPauseOnScroll()) {
                this.adapter.imageLoader.setPaused(true);
                this.adapter.animationHelper.setPaused(true);
                return;
            }
            return;
        }
        this.adapter.imageLoader.setPaused(false);
        this.adapter.animationHelper.setPaused(false);
    }
}
