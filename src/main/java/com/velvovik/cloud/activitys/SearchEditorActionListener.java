/*
 * Runs a search when the keyboard's search action is pressed. It hides the soft keyboard and
 * passes the field's text to doSearch.
 */
package com.velvovik.cloud.activitys;

import android.view.KeyEvent;
import android.widget.TextView;

import com.velvovik.library.util.DensityUtil;

class SearchEditorActionListener implements android.widget.TextView.OnEditorActionListener {
    final SearchActivity activity;
    SearchEditorActionListener(SearchActivity activity1)
    {
        activity = activity1;
    }

    @Override
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        boolean flag;
        // 3 is EditorInfo.IME_ACTION_SEARCH. Returning true consumes it; other actions return
        // false and keep their default handling.
        if (i == 3)
        {
            flag = true;
            DensityUtil.hideSoftKeyboard(activity);
            activity.doSearch(textview.getText().toString());
        } else
        {
            flag = false;
        }
        return flag;
    }

}
