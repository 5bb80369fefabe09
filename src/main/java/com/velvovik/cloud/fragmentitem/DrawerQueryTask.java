/*
 * Reloads account data through CloudClient.initAccount on a background thread. On the UI thread it
 * then stops the avatar's loading indicator if the avatar view exists. Only on success does it
 * update the drawer's account display.
 */
package com.velvovik.cloud.fragmentitem;

import android.os.AsyncTask;

import com.velvovik.cloud.api.CloudClient;

class DrawerQueryTask extends AsyncTask<Void, Void, Boolean> {
    private final NavigationDrawerLayout drawerLayout;

    DrawerQueryTask(NavigationDrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    protected Boolean doInBackground(Void... params) {
        return CloudClient.getInstance().initAccount();
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (drawerLayout.avatarView != null) {
            drawerLayout.avatarView.setLoading(false);
        }
        if (result) {
            drawerLayout.updateAccountInfo();
        }
    }
}
