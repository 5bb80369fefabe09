package com.velvovik.cloud.camera;

import android.hardware.Camera;

/**
 * The picture is exposed: the focus run that led to it is over.
 */
class ShutterCallback implements Camera.ShutterCallback
{
    private final CameraActivity activity;

    ShutterCallback(CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onShutter()
    {
        activity.lastShutterTime = System.currentTimeMillis();
        activity.shutterDelayMs = activity.lastShutterTime - activity.captureStartMs;
        activity.resetFocus();
    }
}
