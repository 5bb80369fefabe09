package com.velvovik.cloud.camera;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom: moves to the zoom step whose ratio the pinch has reached and applies it
 * (requestUpdate(2)). Until a step is reached the detector keeps adding up the pinch.
 */
class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
{
    private final CameraActivity activity;

    ScaleListener(CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        CameraActivity a = activity;
        if (a.camera == null || a.zoomRatios == null) return true;

        float factor = detector.getScaleFactor();
        float target = a.zoomRatios.get(a.zoomValue) * factor;
        int zoom = a.zoomValue;
        if (factor > 1f)
        {
            while (zoom < a.maxZoom && a.zoomRatios.get(zoom + 1) <= target) zoom++;
        }
        else
        {
            while (zoom > 0 && a.zoomRatios.get(zoom - 1) >= target) zoom--;
        }
        if (zoom == a.zoomValue) return false;

        a.lastZoomTime = System.currentTimeMillis();
        a.pendingZoom = zoom;
        a.zoomValue = zoom;
        a.zoomIndexView.setText(a.formatZoomText(a.zoomRatios.get(zoom)));
        a.requestUpdate(2);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
    }
}
