package com.velvovik.library.pinnedlist;

import android.view.View;
import android.widget.AdapterView;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * SectionedBaseAdapter for HeaderListView, which hands it the clicks on its item rows.
 */
public abstract class SectionedListAdapter extends SectionedBaseAdapter {

    /**
     * Every section of this list shows its header row.
     */
    public boolean hasSectionHeader(int section) {
        return true;
    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

    /**
     * Called by HeaderListView for a click on an item row; section and position as in getItem.
     */
    public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
    }
}
