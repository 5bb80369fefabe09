/*
 * Receives the adapter, the tagged row position and the view that was tapped.
 */
package com.velvovik.cloud.adapter;

import android.view.View;

public interface OnMessageActionListener {
    void onAction(MessageListAdapter messageListAdapter, int position, View v);
}
