/*
 * Dispatches chat screen messages to ChatFragment by message code. Code 5 calls loadMore. Code 6
 * redraws the adapter and, unless a load is in progress, scrolls to the end. Code 7 resends the
 * TaskData carried in obj. Code 8 reloads the members and then redraws. The fragment is held
 * through a WeakReference, so a message that arrives after the fragment has been collected is
 * dropped.
 */
package com.velvovik.cloud.fragmentitem;

import android.os.Handler;
import android.os.Message;

import com.velvovik.library.data.TaskData;

import java.lang.ref.WeakReference;

class FragmentHandler extends Handler {
    private final WeakReference<ChatFragment> fragmentRef;

    public FragmentHandler(ChatFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        ChatFragment fragment = fragmentRef.get();
        if (fragment != null) {
            switch (msg.what) {
                case 5:
                    fragment.loadMore();
                    break;
                case 6:
                    if (fragment.chatAdapter != null) {
                        fragment.chatAdapter.notifyDataSetChanged();
                        if (!fragment.loadingMore) {
                            // Posting puts the scroll behind the list's handling of the adapter
                            // change. Skipping it while loadingMore keeps older rows from being
                            // scrolled away.
                            fragment.listView.post(new ScrollEnableRunnable(this, fragment));
                        }
                    }
                    break;
                case 7:
                    fragment.resendMessage((TaskData) msg.obj);
                    break;
                case 8:
                    if (fragment.chatAdapter != null) {
                        fragment.chatAdapter.refreshMembers();
                        fragment.chatAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
