/*
 * Reacts to loading updates for the offline file screen. For message code 1 it shows the progress
 * text with the current size of activity.offlineFiles formatted into a string resource. Other
 * codes are ignored.
 */
package com.velvovik.cloud.activitys;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velvovik.yunku.cywp.R;

class OfflineLoadingHandler extends Handler {
    final OfflineFileActivity activity;

    OfflineLoadingHandler(OfflineFileActivity offlinefileactivity) {
        activity = offlinefileactivity;
    }
    
    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 1:
            TextView textview = (TextView)activity.findViewById(R.id.loading_view_progress_tv);
            // If the layout has no such view, the message is dropped and nothing is shown.
            if (textview != null)
            {
                textview.setVisibility(View.VISIBLE);
                textview.setText(String.format(activity.getResources().getString(R.string.format_find_many_in_total), new Object[] {
                    Integer.valueOf(activity.offlineFiles.size())
                }));
                return;
            }
            break;
        }
    }
}
