package com.velvovik.cloud.activitys;

import com.velvovik.library.DataCallback;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

class SearchResultListener implements DataCallback {

    final SearchActivity activity;

    SearchResultListener(SearchActivity searchactivity){
        activity = searchactivity;
    }

    @Override
    public void onDataReceived(int i, Object obj, int j){
        if (i != 116)
            return;
        if (j == 1)
            MessageUtil.showToast(R.string.tip_net_is_not_available);
        ArrayList arraylist = (ArrayList)obj;
        SearchActivity.access$1800(activity, arraylist);
    }

}
