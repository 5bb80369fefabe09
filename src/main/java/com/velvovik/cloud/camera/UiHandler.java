/*
 * Runs the camera screen's posted and delayed work. Each message type maps to one CameraActivity
 * step: restarting the preview, first-time camera setup, dropping keep-screen-on, applying
 * parameters, or matching the preview to the display rotation. Other types are ignored.
 */
package com.velvovik.cloud.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

class UiHandler extends Handler
{
    /**
     * Posted by JpegPictureCallback; onPause removes it.
     */
    static final int RESTART_PREVIEW = 3;

    private final CameraActivity activity;

    UiHandler(CameraActivity activity)
    {
        // Bound to the main looper, so each case runs on the UI thread whichever thread created
        // the handler.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        CameraActivity a = activity;
        switch (msg.what)
        {
            case RESTART_PREVIEW:
                a.startPreviewOrShowError();
                break;
            case CameraActivity.FIRST_TIME_INIT:
                // Without a camera (opening failed) the error alert is up and closes the screen.
                if (a.camera != null)
                {
                    a.initCamera();
                }
                break;
            case CameraActivity.CLEAR_SCREEN_DELAY:
                // Once this message is handled, the screen may turn off again.
                a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case CameraActivity.SET_CAMERA_PARAMETERS_WHEN_IDLE:
                a.requestUpdate(0);
                break;
            case CameraActivity.CHECK_DISPLAY_ROTATION:
                // Turns the preview to match the display.
                if (a.camera != null)
                {
                    // The display rotation and the current camera id together give the preview's
                    // orientation.
                    a.camera.setDisplayOrientation(CameraUtils.getDisplayOrientation(
                            CameraUtils.getDisplayRotation(a), CameraSettings.getCameraId(a)));
                }
                break;
            default:
                break;
        }
    }
}
