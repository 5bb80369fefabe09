/*
 * Runs the same background account reload as DrawerQueryTask. Afterwards it refreshes the drawer's
 * data in every case, and updates the account info only when initAccount reports success.
 */
package com.velvovik.cloud.fragmentitem;

import android.os.AsyncTask;

import com.velvovik.cloud.api.CloudClient;

class DrawerRefreshTask extends AsyncTask<Void, Void, Boolean> {
    private final NavigationDrawerLayout drawerLayout;

    DrawerRefreshTask(NavigationDrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    protected Boolean doInBackground(Void... params) {
        return CloudClient.getInstance().initAccount();
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // This refresh runs even when the account reload failed.
        drawerLayout.refreshData();
        if (result) {
            drawerLayout.updateAccountInfo();
        }
    }
}
