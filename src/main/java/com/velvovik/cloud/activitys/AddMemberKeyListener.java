/*
 * Runs a member search when Enter is released in the search box: the box's current text goes to
 * the activity's searchMembers, then the soft keyboard is hidden.
 */
package com.velvovik.cloud.activitys;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.velvovik.library.util.DensityUtil;

class AddMemberKeyListener implements View.OnKeyListener
{
    private final AddMemberActivity activity;

    AddMemberKeyListener(AddMemberActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
    {
        // Only the key-up of Enter acts, so one press starts one search and not a second one for
        // the key-down.
        if(keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP){
            String key = ((EditText) view).getText().toString();
            activity.searchMembers(key);
            DensityUtil.hideSoftInput(activity);
        }

        // Returning false leaves the event unconsumed, so the EditText still handles the key
        // itself.
        return false;
    }
}
