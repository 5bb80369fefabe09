/*
 * Hands file search results to the activity, acting only on request code 116 and ignoring every
 * other code.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

class SearchResultListener implements ApiCallback {

    final SearchActivity activity;

    SearchResultListener(SearchActivity searchactivity){
        activity = searchactivity;
    }

    @Override
    public void onResult(int i, Object obj, int j){
        if (i != 116)
            return;
        // When j is 1, a network-unavailable toast is shown, and the result is still passed to
        // showFileResults either way.
        if (j == 1)
            MessageUtil.showToast(R.string.tip_net_is_not_available);
        ArrayList arraylist = (ArrayList)obj;
        activity.showFileResults(arraylist);
    }

}
