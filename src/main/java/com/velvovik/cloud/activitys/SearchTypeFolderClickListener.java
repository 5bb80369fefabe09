/*
 * Opens a new SearchActivity that carries over the current keyword, org id and mount id, with
 * search_type 2.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.view.View;

class SearchTypeFolderClickListener implements android.view.View.OnClickListener {

    final SearchActivity activity;
    SearchTypeFolderClickListener(SearchActivity activity1) {
        activity = activity1;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("keyword", activity.keyword);
        intent.putExtra("org_id", activity.orgId);
        intent.putExtra("mount_id", activity.mountId);
        // This listener sends 2; the all and file listeners send 0 and 1 with the same other
        // extras.
        intent.putExtra("search_type", 2);
        activity.startActivity(intent);
    }

}
