/*
 * Click handler for the pinned-header team sidebar. Item clicks select an entry and close the
 * drawer. Section header clicks only scroll the menu list.
 */
package com.velvovik.cloud.fragmentitem;

import android.view.View;
import android.widget.AdapterView;

import com.velvovik.cloud.adapter.TeamSidebarAdapter;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

class DrawerScrollListener extends PinnedHeaderListView.OnItemClickListener {

    final NavigationDrawerLayout drawerLayout;

    DrawerScrollListener(NavigationDrawerLayout drawerlayout) {
        drawerLayout = drawerlayout;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, int subPosition, long id) {
        // Sets selected before forwarding the section position and sub-position, then calls
        // closeDrawer().
        drawerLayout.selected = true;
        drawerLayout.clickItem(position, subPosition);
        drawerLayout.closeDrawer();
    }

    @Override
    public void onSectionClick(AdapterView<?> adapterView, View view, int position, long id) {
        TeamSidebarAdapter mAdapter = (TeamSidebarAdapter) adapterView.getAdapter();
        // Neither selection nor the drawer is touched here. The list scrolls to the item count the
        // adapter reports before this section, plus one.
        drawerLayout.menuList.smoothScrollToPosition(mAdapter.countItemsBefore(position) + 1);
    }

}
