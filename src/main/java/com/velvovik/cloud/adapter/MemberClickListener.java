/*
 * Opens the member detail screen when an avatar is tapped, passing the tagged Member and the
 * adapter's org id as extras. A null tag, meaning the sender was not in the member cache, does
 * nothing.
 */
package com.velvovik.cloud.adapter;

import android.content.Intent;
import android.view.View;

import com.velvovik.cloud.activitys.MemberDetailActivity;
import com.velvovik.library.data.Member;

class MemberClickListener implements View.OnClickListener {
    final ChatAdapter adapter;

    MemberClickListener(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Member member = (Member) v.getTag();
        if (member != null) {
            Intent intent = new Intent(adapter.context, MemberDetailActivity.class);
            intent.putExtra("member_data", member);
            intent.putExtra("org_id", adapter.orgId);
            adapter.context.startActivity(intent);
        }
    }
}
