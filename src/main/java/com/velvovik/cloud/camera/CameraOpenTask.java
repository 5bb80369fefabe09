package com.velvovik.cloud.camera;

/**
 * Opens the camera while the views are inflated; initViews joins it and shows the error.
 */
class CameraOpenTask implements Runnable
{
    private final CameraActivity activity;

    CameraOpenTask(CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        try
        {
            activity.openCamera();
        }
        catch (CameraException e)
        {
            activity.storageError = true;
        }
    }
}
