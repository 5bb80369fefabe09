/*
 * Forwards item-row clicks of a PinnedHeaderListView to its adapter when that adapter is a
 * SectionedListAdapter.
 */
package com.velvovik.library.pinnedlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * PinnedHeaderListView that hands item-row clicks to its SectionedListAdapter.
 */
public class HeaderListView extends PinnedHeaderListView {

    public HeaderListView(Context context) {
        super(context);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only a SectionedListAdapter gets a listener; with any other adapter, the click listener
        // already set is kept.
        if (adapter instanceof SectionedListAdapter) {
            final SectionedListAdapter sectioned = (SectionedListAdapter) adapter;
            setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                    // Section and position are passed on as PinnedHeaderListView reports them, not
                    // as a flat list index.
                    sectioned.onItemClick(parent, view, section, position, id);
                }

                // Header clicks are ignored.
                @Override
                public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
                }
            });
        }
    }
}
