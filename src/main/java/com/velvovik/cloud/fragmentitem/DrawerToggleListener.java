package com.velvovik.cloud.fragmentitem;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

class DrawerToggleListener extends ActionBarDrawerToggle {
    private final Activity mActivity;
    private final NavigationDrawerLayout drawerLayout;

    /**
     * The first Activity goes to the superclass; the second is kept and cast to
     * AppCompatActivity in both overrides, so it must be that type.
     */
    DrawerToggleListener(NavigationDrawerLayout drawerLayout, Activity activity, DrawerLayout drawerLayout1, Toolbar toolbar, int openRes, int closeRes, Activity activity1) {
        super(activity, drawerLayout1, toolbar, openRes, closeRes);
        this.drawerLayout = drawerLayout;
        this.mActivity = activity1;
    }

    /**
     * Besides the superclass behaviour, this stops the file list's refresh indicator before
     * calling supportInvalidateOptionsMenu().
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        FileListFragment.getInstance().stopRefreshing();

        ((AppCompatActivity) mActivity).supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        // Refreshes only when a selection was flagged, then clears the flag so a later call
        // without a new selection does not refresh again.
        if (drawerLayout.selected) {
            drawerLayout.callbacks.refresh();
        }
        drawerLayout.selected = false;

        ((AppCompatActivity) mActivity).supportInvalidateOptionsMenu();
    }
}
