/*
 * When run, scrolls the chat list to the end with a zero offset. FragmentHandler posts it after
 * redrawing messages.
 */
package com.velvovik.cloud.fragmentitem;

class ScrollEnableRunnable implements Runnable {
    private final FragmentHandler handler;
    private final ChatFragment fragment;

    ScrollEnableRunnable(FragmentHandler handler, ChatFragment fragment) {
        this.handler = handler;
        this.fragment = fragment;
    }

    public void run() {
        fragment.scrollToEnd(false, 0);
    }
}
