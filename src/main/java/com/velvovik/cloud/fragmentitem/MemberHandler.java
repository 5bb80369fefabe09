/*
 * Runs on the looper it was created on. Message 1, posted by MemberListFragment.refreshIfVisible
 * with a 300 ms delay, calls reloadList to rebuild the member list. Other codes are ignored.
 */
package com.velvovik.cloud.fragmentitem;

import android.os.Handler;
import android.os.Message;

class MemberHandler extends Handler {

    final MemberListFragment fragment;

    MemberHandler(MemberListFragment memberlistfragment) {
        fragment = memberlistfragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                fragment.reloadList();
                break;
            default:
                break;
        }
    }
}
