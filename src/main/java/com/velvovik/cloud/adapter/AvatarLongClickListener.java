/*
 * Long-pressing an avatar appends that member's name and a space to the input through the
 * adapter's text insert listener. The Member comes from the avatar's tag, which ChatAdapter sets.
 */
package com.velvovik.cloud.adapter;

import android.view.View;

import com.velvovik.library.data.Member;

class AvatarLongClickListener implements View.OnLongClickListener {
    final ChatAdapter adapter;

    AvatarLongClickListener(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        Member member = (Member) v.getTag();
        if (member != null) {
            adapter.textInsertListener.appendText(member.getMemberName() + " ");
        }
        // Returning true consumes the long press even when no member is tagged.
        return true;
    }
}
