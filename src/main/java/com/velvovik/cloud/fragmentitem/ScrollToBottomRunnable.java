/*
 * Selects the last chat row and then sets hasPendingScroll, which ListScrollListener needs before
 * it will start loading more.
 */
package com.velvovik.cloud.fragmentitem;

class ScrollToBottomRunnable implements Runnable {
    private final ChatFragment fragment;

    ScrollToBottomRunnable(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        // A header view shifts row positions by one. For 10 messages this selects position 10 with
        // a header and position 9 without one.
        fragment.listView.setSelection(
                fragment.listView.getHeaderViewsCount() > 0 ?
                        fragment.chatAdapter.getCount() :
                        (fragment.chatAdapter.getCount() - 1)
        );
        fragment.hasPendingScroll = true;
    }
}
