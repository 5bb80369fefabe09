/*
 * Touch listener for the drawer that never consumes an event. Returning false lets every touch
 * continue to the view's normal handling.
 */
package com.velvovik.cloud.fragmentitem;

import android.view.MotionEvent;
import android.view.View;

class DrawerTouchListener implements View.OnTouchListener {
    private final NavigationDrawerLayout drawerLayout;

    DrawerTouchListener(NavigationDrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
