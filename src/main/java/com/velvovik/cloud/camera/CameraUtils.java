/*
 * Stateless helpers for the camera screen: rotation arithmetic between sensor, display, device and
 * JPEG, capability checks on Camera.Parameters, bitmap turning, EXIF reading and string-resource
 * lookup for setting names. getDisplayOrientation and getJpegRotation both read the sensor's
 * facing and mounting through getCameraInfo.
 */
package com.velvovik.cloud.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CameraUtils
{
    static int clamp(int x, int min, int max)
    {
        // For example, clamp(120, 0, 100) is 100 and clamp(-5, 0, 100) is 0.
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    /**
     * Returns the bitmap turned clockwise by degrees; the original is recycled when a new one is
     * made. A null bitmap stays null.
     */
    static Bitmap rotateBitmap(Bitmap bitmap, int degrees)
    {
        if (degrees != 0 && bitmap != null)
        {
            Matrix m = new Matrix();
            // Pivots about the centre; createBitmap then sizes the result to the turned bounds, so
            // 90 or 270 degrees swap width and height.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            // createBitmap can return the same object, and recycling it then would destroy the
            // result.
            if (rotated != bitmap)
            {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        return bitmap;
    }

    static boolean isFocusAreaSupported(Camera.Parameters params)
    {
        List<String> modes = params.getSupportedFocusModes();
        // Focus areas count only in auto focus mode, so both the area count and that mode are
        // required.
        return params.getMaxNumFocusAreas() > 0 && modes != null
                && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    static boolean isMeteringAreaSupported(Camera.Parameters params)
    {
        return params.getMaxNumMeteringAreas() > 0;
    }

    static boolean isWhiteBalanceSupported(String value, List<String> supported)
    {
        // A null list, as given by a camera without white balance control, counts as unsupported.
        return supported != null && supported.indexOf(value) >= 0;
    }

    /**
     * The string resource named prefix + "_" + key ('-' becomes '_'), e.g.
     * pref_camera_whitebalance_entry_cloudy_daylight; the key itself when there is none.
     */
    static String getEntryName(Context context, String prefix, String key)
    {
        // A null key gives an empty name without any lookup.
        if (key == null) return "";
        // getIdentifier returns 0 when no such resource exists, which selects the raw key below.
        int id = context.getResources().getIdentifier(prefix + "_" + key.replace('-', '_'), "string",
                context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }

    static List<String> getEntries(Context context, List<String> keys, String prefix)
    {
        List<String> entries = new ArrayList<String>();
        // keys must not be null; the names come back in the same order as the keys.
        for (String key : keys)
        {
            entries.add(getEntryName(context, prefix, key));
        }
        return entries;
    }

    /**
     * The camera screen cannot go on: OK closes it.
     */
    static void showAlert(final Activity activity, String title, String message)
    {
        // The dialog is not cancelable, so back cannot dismiss it and leave the screen open.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Rounds to 0/90/180/270, keeping the current value within a 50 degree band around it.
     */
    static int roundOrientation(int orientation, int current)
    {
        boolean change;
        if (current == OrientationEventListener.ORIENTATION_UNKNOWN)
        {
            change = true;
        }
        else
        {
            int dist = Math.abs(orientation - current);
            // Takes the distance around the circle: 350 and 10 are 20 apart, not 340.
            dist = Math.min(dist, 360 - dist);
            // The value changes only when the reading is at least 50 degrees from the current
            // step, 5 past the midway 45, so readings near a boundary do not flicker.
            change = dist >= 45 + 5;
        }
        // Rounds to the nearest multiple of 90: 314 gives (359/90)*90 = 270, and 316 gives 360 %
        // 360 = 0.
        return change ? ((orientation + 45) / 90 * 90) % 360 : current;
    }

    static int getDisplayRotation(Activity activity)
    {
        // Maps the Surface constant to degrees; any other value counts as 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    /**
     * The preview turn for Camera.setDisplayOrientation at this display rotation.
     */
    static int getDisplayOrientation(int displayRotation, int cameraId)
    {
        Camera.CameraInfo info = getCameraInfo(cameraId);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            // The front preview is mirrored, so the sum is negated. For example, sensor 270 at
            // display 0 gives (360 - 270) % 360 = 90.
            return (360 - (info.orientation + displayRotation) % 360) % 360;
        }
        // For example, a back sensor mounted at 90 gives 90 at display rotation 0 and 0 at display
        // rotation 90.
        return (info.orientation - displayRotation + 360) % 360;
    }

    /**
     * The JPEG turn for Camera.Parameters.setRotation when the device is held at orientation.
     */
    static int getJpegRotation(int cameraId, int orientation)
    {
        Camera.CameraInfo info = getCameraInfo(cameraId);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            // For example, a front sensor at 270 with the device at orientation 90 gives (270 - 90
            // + 360) % 360 = 180.
            return (info.orientation - orientation + 360) % 360;
        }
        // For example, a back sensor at 90 with the device at orientation 90 gives 180.
        return (info.orientation + orientation) % 360;
    }

    /**
     * An id the device does not list gives a back camera mounted at 0 degrees.
     */
    private static Camera.CameraInfo getCameraInfo(int cameraId)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (cameraId < Camera.getNumberOfCameras())
        {
            Camera.getCameraInfo(cameraId, info);
        }
        return info;
    }

    /**
     * Degrees the stored JPEG must be turned clockwise to be upright (its EXIF orientation), 0 when
     * unreadable.
     */
    static int getExifOrientation(String path)
    {
        try
        {
            // -1 for a missing tag, and the flip or transpose values, fall to the default and give
            // 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1))
            {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        }
        catch (IOException e)
        {
            return 0;
        }
    }
}
