/*
 * Swaps dialogs on a tap. The settings dialog closes and the picture size list opens, so only one
 * dialog is on screen at a time.
 */
package com.velvovik.cloud.camera;

import android.app.AlertDialog;
import android.view.View;

/**
 * Replaces the settings dialog by the picture size list.
 */
class QualityClickListener implements View.OnClickListener
{
    private final CameraActivity activity;
    private final AlertDialog rootDialog;
    private final AlertDialog listDialog;

    QualityClickListener(CameraActivity activity, AlertDialog rootDialog, AlertDialog listDialog)
    {
        this.activity = activity;
        this.rootDialog = rootDialog;
        this.listDialog = listDialog;
    }

    @Override
    public void onClick(View v)
    {
        // Dismissing first keeps the two dialogs from stacking.
        rootDialog.dismiss();
        listDialog.show();
    }
}
