/*
 * Ends one focus run by moving CameraActivity's focusState from a focusing state to success or
 * fail, then redraws the focus frame. The callback reads and writes timing and state fields on the
 * activity, and reaches the shutter through the activity's focusManager.
 */
package com.velvovik.cloud.camera;

import android.hardware.Camera;
import android.media.ToneGenerator;

/**
 * Ends a focus run: takes the pending picture (FOCUSING_SNAP_ON_FINISH), or beeps on success. A
 * run whose half-press was released already (FOCUS_IDLE) changes nothing.
 */
class AutoFocusCallback implements Camera.AutoFocusCallback
{
    private final CameraActivity activity;

    AutoFocusCallback(CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean focused, Camera camera)
    {
        CameraActivity a = activity;
        a.lastFocusTime = System.currentTimeMillis();
        // Duration of this run in milliseconds: now minus autoFocusStartTime.
        a.focusStartMs = a.lastFocusTime - a.autoFocusStartTime;

        if (a.focusState == CameraActivity.FOCUSING_SNAP_ON_FINISH)
        {
            a.focusState = focused ? CameraActivity.FOCUS_SUCCESS : CameraActivity.FOCUS_FAIL;
            if (a.focusManager != null)
            {
                a.focusManager.onTakePicture();
            }
        }
        else if (a.focusState == CameraActivity.FOCUSING)
        {
            a.focusState = focused ? CameraActivity.FOCUS_SUCCESS : CameraActivity.FOCUS_FAIL;
            if (focused && a.toneGenerator != null)
            {
                a.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
            }
        }
        // Runs in every state, so even an idle or already-finished state redraws the frame.
        a.updateFocusIndicator();
    }
}
