/*
 * Starts a search when Enter is released in the search field. It hides the keyboard and passes the
 * view's text to doSearch.
 */
package com.velvovik.cloud.activitys;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvovik.library.util.DensityUtil;

class SearchKeyListener implements android.view.View.OnKeyListener {
    final SearchActivity activity;
    
    SearchKeyListener(SearchActivity activity1)
    {
        activity = activity1;
    }


    @Override
    public boolean onKey(View view, int i, KeyEvent keyevent)
    {
        // 66 is KeyEvent.KEYCODE_ENTER and action 1 is ACTION_UP, so one press searches once.
        // Returning false leaves every key unconsumed.
        int j = 66;
        if (i == j)
            if (keyevent.getAction() == 1)
            {
                DensityUtil.hideSoftKeyboard(activity);
                activity.doSearch(((TextView)view).getText().toString());
            }
        return false;
    }

}
