package com.velvovik.cloud.camera;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velvovik.yunku.cywp.R;

/**
 * A tap on the preview focuses there; with touch capture on, the picture is taken once focus ends.
 */
class GestureListener implements GestureDetector.OnGestureListener
{
    private final CameraActivity activity;

    GestureListener(CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        CameraActivity a = activity;
        if (a.inPause || a.camera == null || !a.previewing) return false;

        a.lastTouchTime = System.currentTimeMillis();
        // Activity events are in window coordinates; the focus area is in the preview's.
        int[] location = new int[2];
        a.findViewById(R.id.camera_preview).getLocationInWindow(location);

        // A finished focus run (success/fail) would keep the new one from starting.
        a.cancelAutoFocus();
        a.setFocusArea((int) e.getX() - location[0], (int) e.getY() - location[1]);
        a.startAutoFocus();
        if (CameraSettings.isTouchCapture(a))
        {
            a.takePictureWhenFocused();
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }
}
