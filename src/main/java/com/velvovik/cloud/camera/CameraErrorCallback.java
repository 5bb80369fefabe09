/*
 * Logs each error code the camera service reports and does nothing else.
 */
package com.velvovik.cloud.camera;

import android.hardware.Camera;
import android.util.Log;

class CameraErrorCallback implements Camera.ErrorCallback
{
    private static final String TAG = "CameraErrorCallback";

    @Override
    public void onError(int error, Camera camera)
    {
        Log.e(TAG, "Got camera error callback. error=" + error);
    }
}
