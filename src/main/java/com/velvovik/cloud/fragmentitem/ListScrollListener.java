/*
 * Starts loading more chat entries when the user has scrolled to the very top. onScroll sets
 * pendingLoad only when the first item is visible with its top at 0, and the fragment has a
 * pending scroll, more to load and no load in progress. onScrollStateChanged triggers the load
 * once scrolling is idle.
 */
package com.velvovik.cloud.fragmentitem;

import android.view.View;
import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {
    private int scrollState;
    private boolean pendingLoad;
    private final ChatFragment fragment;

    ListScrollListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    private void triggerLoadMore() {
        if (scrollState == SCROLL_STATE_IDLE && pendingLoad) {
            fragment.loadingMore = true;
            fragment.headerView.setVisibility(View.VISIBLE);
            // Removing any queued message 5 before sending the 800 ms delayed one keeps repeated
            // idle events from queuing several loads.
            fragment.handler.removeMessages(5);
            fragment.handler.sendEmptyMessageDelayed(5, 800);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0 && fragment.hasPendingScroll && fragment.hasMore && !fragment.loadingMore) {
            if (fragment.listView.getChildAt(0) != null) {
                pendingLoad = fragment.listView.getChildAt(0).getTop() == 0;
            }
        } else {
            pendingLoad = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        triggerLoadMore();
    }
}
