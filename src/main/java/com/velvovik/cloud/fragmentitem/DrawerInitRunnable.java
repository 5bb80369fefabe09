/*
 * When run, syncs the navigation drawer toggle's indicator with the drawer's current open or
 * closed state.
 */
package com.velvovik.cloud.fragmentitem;

class DrawerInitRunnable implements Runnable {
    private final NavigationDrawerLayout drawerLayout;

    DrawerInitRunnable(NavigationDrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public void run() {
        drawerLayout.drawerToggle.syncState();
    }
}
