package com.velvovik.library.adapter;

import android.widget.AbsListView;

import com.velvovik.library.common.NetworkUtils;

class AdapterScrollListener implements AbsListView.OnScrollListener {

    final ScrollAwareAdapter owner;

    AdapterScrollListener(ScrollAwareAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle always resumes the loader. Fling or touch scroll pauses it only where
        // NetworkUtils.shouldPauseOnScroll() says so; otherwise the loader state stays as it was.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                owner.loader.setScrolling(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  // 处于Fling状态
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  // 处于滚动状态
                if (NetworkUtils.shouldPauseOnScroll()) {
                    owner.loader.setScrolling(true);
                }

                break;
        }
    }

}
