/*
 * Records each zoom step the camera reports in activity.zoomValue, which ScaleListener starts
 * from, and relabels the zoom text.
 */
package com.velvovik.cloud.camera;

import android.hardware.Camera;

/**
 * Follows the zoom the camera reports and shows it as "n.nx".
 */
class ZoomChangeHandler implements Camera.OnZoomChangeListener
{
    private final CameraActivity activity;

    ZoomChangeHandler(CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onZoomChange(int zoomValue, boolean stopped, Camera camera)
    {
        activity.zoomValue = zoomValue;
        // Without zoomRatios only the step is kept, and the label stays as it is.
        if (activity.zoomRatios != null)
        {
            activity.zoomIndexView.setText(activity.formatZoomText(activity.zoomRatios.get(zoomValue)));
        }
    }
}
