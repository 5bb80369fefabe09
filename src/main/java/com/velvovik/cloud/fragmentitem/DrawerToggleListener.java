package com.velvovik.cloud.fragmentitem;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

class DrawerToggleListener extends android.support.v7.a.e {
    private final Activity mActivity;
    private final NavigationDrawerLayout drawerLayout;

    /**
     * The first Activity goes to the superclass; the second is kept and cast to
     * android.support.v7.a.q in both overrides, so it must be that type.
     */
    DrawerToggleListener(NavigationDrawerLayout drawerLayout, Activity activity, DrawerLayout drawerLayout1, Toolbar toolbar, int openRes, int closeRes, Activity activity1) {
        super(activity, drawerLayout1, toolbar, openRes, closeRes);
        this.drawerLayout = drawerLayout;
        this.mActivity = activity1;
    }

    /**
     * Besides the superclass behaviour, this stops the file list's refresh indicator before
     * calling d().
     */
    @Override
    public void a(View drawerView) {
        super.a(drawerView);

        FileListFragment.getInstance().stopRefreshing();

        ((android.support.v7.a.q) mActivity).d();
    }

    @Override
    public void b(View view) {
        super.b(view);
        // Refreshes only when a selection was flagged, then clears the flag so a later call
        // without a new selection does not refresh again.
        if (drawerLayout.selected) {
            drawerLayout.callbacks.refresh();
        }
        drawerLayout.selected = false;

        ((android.support.v7.a.q) mActivity).d();
    }
}
