package com.velvovik.cloud.camera;

import android.hardware.Camera;

/**
 * Raw data is not kept; only the time is recorded.
 */
class RawPictureCallback implements Camera.PictureCallback
{
    private final CameraActivity activity;

    RawPictureCallback(CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        activity.lastCaptureTime = System.currentTimeMillis();
    }
}
