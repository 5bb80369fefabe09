/*
 * Saves the chosen mode, then applies it through requestUpdate(1). Unlike a picture size change,
 * the preview keeps running.
 */
package com.velvovik.cloud.camera;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the white balance picked (the list shows whiteBalanceModes) and applies it.
 */
class WhiteBalanceItemListener implements AdapterView.OnItemClickListener
{
    private final CameraActivity activity;
    private final AlertDialog dialog;

    WhiteBalanceItemListener(CameraActivity activity, AlertDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Saving first lets the update that follows read the new key. position must index
        // whiteBalanceModes in the order the list shows.
        CameraSettings.setWhiteBalanceKey(activity, activity.whiteBalanceModes.get(position));
        activity.requestUpdate(1);
        dialog.dismiss();
    }
}
