/*
 * Click handler for the message list's load-more view. It shows the loading state, marks the
 * activity as loading more, starts the request for older messages and disables the view; with
 * earliestMessageId 120 the request is made with 119.
 */
package com.velvovik.cloud.activitys;

import android.view.View;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.yunku.cywp.R;

class MessageLoadMoreClickListener implements View.OnClickListener {
    final MessageActivity activity;

    MessageLoadMoreClickListener(final MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.loadingProgressView.setVisibility(View.VISIBLE);
        this.activity.loadingTextView.setText(R.string.tip_is_loading);
        this.activity.setLoadingMore(true);
        // Loads the messages older than the earliest one shown.
        this.activity.loadTask = CloudClient.getInstance()
                .loadMessagesSince(this.activity, activity,
                        this.activity.earliestMessageId - 1L);
        // The view stays disabled after the request starts, so further taps cannot start another
        // load while this one is pending.
        this.activity.loadMoreView.setEnabled(false);
    }
}
