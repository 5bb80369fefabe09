package com.velvovik.cloud.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import com.velvovik.yunku.cywp.R;

/**
 * In continuous-picture mode, shows the focus frame while the camera refocuses by itself. A focus
 * run the user started keeps the frame.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class ContinuousFocusCallback implements Camera.AutoFocusMoveCallback
{
    private final CameraActivity activity;

    ContinuousFocusCallback(CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAutoFocusMoving(boolean start, Camera camera)
    {
        if (activity.focusState != CameraActivity.FOCUS_IDLE) return;

        FocusRectangle rectangle = (FocusRectangle) activity.findViewById(R.id.focus_rectangle);
        if (start)
        {
            rectangle.showFocusing();
        }
        else
        {
            rectangle.clear();
        }
    }
}
