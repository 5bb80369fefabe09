/*
 * Searches chat messages for the query on a worker thread and passes the resulting list to the
 * search screen's discussion results.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;

import com.velvovik.library.net.ChatMessageStore;

import java.util.ArrayList;

class SearchTask extends AsyncTask<Void, Void, Object> {
    final SearchActivity activity;
    final String query;

    SearchTask(SearchActivity a, String q) {
        super();
        activity = a;
        query = q;
    }

    protected Object searchInBackground(Void... params) {
        // The second argument is 0. A searchType of -1 selects 4 and any other value selects 100,
        // the same choice the member search makes.
        return ChatMessageStore.getInstance().searchMessages(activity.orgId, 0, activity.searchType == -1 ? 4 : 100, query);
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        ArrayList results = (ArrayList) result;
        activity.showDiscussResults(results);
    }
    @Override
    protected Object doInBackground(Void... params) {
        return searchInBackground(params);
    }
}
