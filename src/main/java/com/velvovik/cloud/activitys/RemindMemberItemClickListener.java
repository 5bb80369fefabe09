/*
 * Toggles the selected flag of the tapped member and keeps the activity's selectedCount in step.
 * The button is enabled only while the count is above zero, and the list is redrawn.
 */
package com.velvovik.cloud.activitys;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.velvovik.library.data.Member;

class RemindMemberItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final RemindMemberListActivity activity;
    final Button button;
    
    RemindMemberItemClickListener(RemindMemberListActivity remindmemberlistactivity, Button button1)
    {
        activity = remindmemberlistactivity;
        button = button1;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        boolean flag = true;
        Object obj = adapterview.getAdapter().getItem(i);
        Member member = (Member)obj;
        // XOR with true flips the current selection.
        member.setSelected(flag ^ member.isSelected());
        if (member.isSelected())
            activity.selectedCount = 1 + activity.selectedCount;
        else
            activity.selectedCount = activity.selectedCount - 1;
        // For example, a count going from 1 to 0 disables the button, and from 0 to 1 enables it.
        if (activity.selectedCount <= 0)
            flag = false;
        button.setEnabled(flag);
        activity.adapter.notifyDataSetChanged();
    }
}
