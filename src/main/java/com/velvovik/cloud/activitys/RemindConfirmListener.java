/*
 * Collects the selected members from the activity's adapter into one string. It returns that
 * string as the "remind_persons" extra and then finishes the activity.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.view.View;

import com.velvovik.library.data.Member;

import java.util.Iterator;

class RemindConfirmListener implements View.OnClickListener {
    final RemindMemberListActivity activity;
    RemindConfirmListener(RemindMemberListActivity remindmemberlistactivity) {
        activity = remindmemberlistactivity;
    }

    @Override
    public void onClick(View view)
    {
        Iterator iterator = activity.adapter.getMembers().iterator();
        String s = "";
        // Each selected member adds "@name ". Picking A and B gives "@A @B " with a trailing
        // space, and picking no one gives "".
        do
        {
            if (!iterator.hasNext())
                break;
            Member member = (Member)iterator.next();
            if (member.isSelected())
                s = (new StringBuilder()).append(s).append("@").append(member.getMemberName()).append(" ").toString();
        } while (true);
        Intent intent = new Intent();
        intent.putExtra("remind_persons", s);
        // -1 is Activity.RESULT_OK.
        activity.setResult(-1, intent);
        activity.finish();
    }

}
