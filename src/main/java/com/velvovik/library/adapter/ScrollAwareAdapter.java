/*
 * Lets a list adapter pause its thumbnail loader while the list scrolls; attachTo stores the
 * loader before installing the listener, which reads it on every scroll-state change.
 */
package com.velvovik.library.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.velvovik.library.common.ThumbnailLoader;

public abstract class ScrollAwareAdapter extends BaseAdapter {

    ThumbnailLoader loader;
    private AbsListView.OnScrollListener scrollListener = new AdapterScrollListener(this);

    protected void attachTo(AbsListView listView, ThumbnailLoader loader) {
        this.loader = loader;
        listView.setOnScrollListener(scrollListener);
    }
}
