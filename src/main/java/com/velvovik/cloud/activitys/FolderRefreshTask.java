/*
 * Initializes the cloud account on a worker thread. On success it reloads the library adapter with
 * mounts grouped by organization and the enterprise list from CompareStore.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.data.EnterpriseInfo;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.net.CompareStore;

import java.util.ArrayList;

class FolderRefreshTask extends AsyncTask<Void, Void, Object> {
    final FolderActivity activity;

    FolderRefreshTask(FolderActivity a) {
        super();
        activity = a;
    }

    protected Object checkSyncState(Void... params) {
        // initAccount must return a Boolean, because onPostExecute casts the result and unboxes
        // it.
        return CloudClient.getInstance().initAccount();
    }

    protected void onPostExecute(Object result) {
        boolean successConfig = (Boolean) result;
        // On failure the adapter keeps its previous data, and nothing is shown to the user.
        if (successConfig) {
            SparseArray<ArrayList<MountMemberInfo>> mountData = CompareStore.getMountsByOrg();
            ArrayList<EnterpriseInfo> enterpriseData = CompareStore.queryEnts(true);
            activity.libraryAdapter.setData(mountData, enterpriseData);
        }
    }
    @Override
    protected Object doInBackground(Void... params) {
        return checkSyncState(params);
    }
}
