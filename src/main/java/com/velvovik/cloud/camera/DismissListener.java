package com.velvovik.cloud.camera;

import android.widget.PopupWindow;

/**
 * Shows the flash mode chosen in the popup on the flash button.
 */
class DismissListener implements PopupWindow.OnDismissListener
{
    private final CameraActivity activity;

    DismissListener(CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss()
    {
        activity.updateFlashIcons();
    }
}
