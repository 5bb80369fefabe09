/*
 * Action callback bound to a history activity; its onAction hook returns without taking any step.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.popup.ActionCallback;

class HistoryEmptyCallback implements ActionCallback
{
    private final HistoryActivity activity;

    HistoryEmptyCallback(HistoryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAction() {

    }
}
