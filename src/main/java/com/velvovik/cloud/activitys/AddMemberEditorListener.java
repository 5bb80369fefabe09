/*
 * Runs a member search when the keyboard's Done action fires on a text field: it passes the
 * field's current text to the activity's searchMembers and then hides the soft keyboard.
 */
package com.velvovik.cloud.activitys;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.velvovik.library.util.DensityUtil;

class AddMemberEditorListener implements TextView.OnEditorActionListener {
    final AddMemberActivity activity;

    AddMemberEditorListener(AddMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only Done is consumed; returning false for any other action leaves the view's default
        // handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String keyword = v.getText().toString();
            activity.searchMembers(keyword);
            DensityUtil.hideSoftKeyboard(activity);
            return true;
        }
        return false;
    }
}
