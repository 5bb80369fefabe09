/*
 * Rounds each raw sensor angle into activity.orientation, then adds the display rotation to get
 * the icon compensation. rotateViews runs only when that compensation changes, so steady readings
 * cost nothing.
 */
package com.velvovik.cloud.camera;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Keeps the way the device is held (0/90/180/270) in orientation and turns the icons to stay
 * upright.
 */
class OrientationListener extends OrientationEventListener
{
    private final CameraActivity activity;
    /**
     * Starts at -1, so the first reading that yields a compensation from 0 to 359 turns the views.
     */
    private int compensation = -1;

    OrientationListener(Context context, CameraActivity activity)
    {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
        // Android reports ORIENTATION_UNKNOWN when the device lies nearly flat, and the last
        // orientation is then kept.
        if (orientation == ORIENTATION_UNKNOWN) return;

        activity.orientation = CameraUtils.roundOrientation(orientation, activity.orientation);
        // Example: held at 90 with a display rotation of 270 gives (90 + 270) % 360 = 0.
        int newCompensation = (activity.orientation + CameraUtils.getDisplayRotation(activity)) % 360;
        if (newCompensation != compensation)
        {
            compensation = newCompensation;
            activity.rotateViews(compensation);
        }
    }
}
