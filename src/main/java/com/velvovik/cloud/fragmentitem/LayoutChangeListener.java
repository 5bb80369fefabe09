/*
 * On a size change, asks the chat fragment to scroll to the end by the height difference. For
 * example, a shrink from 1200 to 700 passes -500.
 */
package com.velvovik.cloud.fragmentitem;

import com.velvovik.cloud.views.SizeChangedListener;

class LayoutChangeListener implements SizeChangedListener {
    private final ChatFragment fragment;

    LayoutChangeListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        fragment.scrollToEnd(false, h - oldh);
    }
}
