/*
 * Searches organization members for the activity's keyword on a worker thread and hands the
 * resulting list to the search screen's member results.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;

import com.velvovik.library.net.MemberStore;

import java.util.ArrayList;

class SearchFolderTask extends AsyncTask<Void, Void, Object> {
    final SearchActivity activity;

    SearchFolderTask(SearchActivity a) {
        super();
        activity = a;
    }

    protected Object searchCurrentFolder(Void... params) {
        // A searchType of -1 passes 4 as the last search argument; any other value passes 100.
        return MemberStore.getInstance().searchMembers(activity.orgId, activity.keyword, activity.searchType == -1 ? 4 : 100);
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        ArrayList results = (ArrayList) result;
        activity.showMemberResults(results);
    }
    @Override
    protected Object doInBackground(Void... params) {
        return searchCurrentFolder(params);
    }
}
