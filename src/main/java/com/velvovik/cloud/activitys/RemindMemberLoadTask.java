/*
 * Loads members of the given type from MemberStore in the background. When loading finishes, it
 * builds a MemberListAdapter2 with those members and the org id, sets it on the list, and sets the
 * empty view's no-one-to-remind text.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.cloud.adapter.MemberListAdapter2;
import com.velvovik.library.net.MemberStore;
import com.velvovik.library.task.BackgroundTask;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

class RemindMemberLoadTask extends BackgroundTask<Void, Void, Object> {
    final RemindMemberListActivity activity;
    final int memberType;
    final int orgId;

    RemindMemberLoadTask(RemindMemberListActivity remindmemberlistactivity, int i, int j)
    {
        activity = remindmemberlistactivity;
        memberType = i;
        orgId = j;
    }

    @Override
    protected Object runInBackground(Void... params)
    {
        // memberType decides which members are loaded here; orgId is used only when the adapter is
        // built.
        return MemberStore.getInstance().getMembers(memberType, false, 0);
    }

    @Override
    protected void onFinished(Object obj)
    {
        ArrayList arraylist = (ArrayList)obj;
        // The adapter is stored on the activity because RemindConfirmListener and
        // RemindMemberItemClickListener read activity.adapter.
        activity.adapter = new MemberListAdapter2(activity, arraylist, 1, orgId);
        activity.listView.setAdapter(activity.adapter);
        activity.emptyView.setText(R.string.tip_no_person_to_remind);
    }
}
