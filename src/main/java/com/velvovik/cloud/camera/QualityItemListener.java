package com.velvovik.cloud.camera;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the picture size picked (the list shows pictureSizeEntries). The preview is restarted
 * rather than updated, because the new size can change the preview size, which a camera refuses
 * while previewing.
 */
class QualityItemListener implements AdapterView.OnItemClickListener
{
    private final CameraActivity activity;
    private final AlertDialog dialog;

    QualityItemListener(CameraActivity activity, AlertDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        CameraSettings.setPictureSizeKey(activity, activity.pictureSizeEntries.get(position));
        dialog.dismiss();
        activity.startPreviewOrShowError();
    }
}
