/*
 * Reads and writes the camera screen's choices in a private shared-preferences file, with one
 * getter and setter pair per setting. It also turns the camera's supported picture sizes into keys
 * and applies a key back to Camera.Parameters. applyDefaultPictureSize and applyPictureSize both
 * fall back to the size with the largest pixel area, found by largest. toKey is the only place a
 * key is built, so stored keys match supported sizes only while its format is unchanged.
 */
package com.velvovik.cloud.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen's stored choices. A picture size key is "WIDTHxHEIGHT".
 */
class CameraSettings
{
    private static final String PREFS = "camera_settings";
    private static final String KEY_CAMERA_ID = "camera_id";
    private static final String KEY_TOUCH_CAPTURE = "touch_capture";
    private static final String KEY_FLASH_MODE = "flash_mode";
    private static final String KEY_PICTURE_SIZE = "picture_size";
    private static final String KEY_WHITE_BALANCE = "white_balance";

    private static SharedPreferences prefs(Context context)
    {
        // Each call looks the file up by name, and MODE_PRIVATE limits it to this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static int getCameraId(Context context)
    {
        // With nothing stored, CAMERA_FACING_BACK, whose value is 0, is used as the camera id.
        return prefs(context).getInt(KEY_CAMERA_ID, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    static void setCameraId(Context context, int cameraId)
    {
        // apply() writes to disk asynchronously, but a get right after it already sees the new
        // value in memory.
        prefs(context).edit().putInt(KEY_CAMERA_ID, cameraId).apply();
    }

    static boolean isTouchCapture(Context context)
    {
        return prefs(context).getBoolean(KEY_TOUCH_CAPTURE, false);
    }

    static void setTouchCapture(Context context, boolean touchCapture)
    {
        prefs(context).edit().putBoolean(KEY_TOUCH_CAPTURE, touchCapture).apply();
    }

    /**
     * 0 auto, 1 on, 2 off.
     */
    static int getFlashMode(Context context)
    {
        return prefs(context).getInt(KEY_FLASH_MODE, 0);
    }

    static void setFlashMode(Context context, int mode)
    {
        prefs(context).edit().putInt(KEY_FLASH_MODE, mode).apply();
    }

    /**
     * Null until a size has been chosen or applyDefaultPictureSize has run.
     */
    static String getPictureSizeKey(Context context)
    {
        return prefs(context).getString(KEY_PICTURE_SIZE, null);
    }

    static void setPictureSizeKey(Context context, String key)
    {
        prefs(context).edit().putString(KEY_PICTURE_SIZE, key).apply();
    }

    static String getWhiteBalanceKey(Context context)
    {
        // With nothing stored, auto white balance is used.
        return prefs(context).getString(KEY_WHITE_BALANCE, Camera.Parameters.WHITE_BALANCE_AUTO);
    }

    static void setWhiteBalanceKey(Context context, String key)
    {
        prefs(context).edit().putString(KEY_WHITE_BALANCE, key).apply();
    }

    /**
     * Sets the largest supported size and stores it as the chosen one.
     */
    static void applyDefaultPictureSize(Context context, Camera.Parameters params)
    {
        // A null or empty size list makes largest return null, and then neither the parameters nor
        // the stored key change.
        Camera.Size largest = largest(params.getSupportedPictureSizes());
        if (largest != null)
        {
            params.setPictureSize(largest.width, largest.height);
            setPictureSizeKey(context, toKey(largest));
        }
    }

    /**
     * A key the camera does not support (e.g. chosen on the other camera) gives the largest size,
     * without changing the stored key.
     */
    static void applyPictureSize(String key, List<Camera.Size> supported, Camera.Parameters params)
    {
        if (supported == null) return;

        Camera.Size chosen = null;
        // There is no break, so if two sizes give the same key the last one wins; both have the
        // same width and height anyway.
        for (Camera.Size size : supported)
        {
            if (toKey(size).equals(key))
            {
                chosen = size;
            }
        }
        // For example, key "4000x3000" on a camera listing 1920x1080 and 3264x2448 picks
        // 3264x2448.
        if (chosen == null)
        {
            chosen = largest(supported);
        }
        // chosen is null here only when supported is empty.
        if (chosen != null)
        {
            params.setPictureSize(chosen.width, chosen.height);
        }
    }

    /**
     * One key per supported size, in the camera's order; the quality dialog lists them and stores
     * the one picked.
     */
    static List<String> buildPictureSizeEntries(List<Camera.Size> sizes, Context context)
    {
        // Null sizes give an empty list, never null.
        List<String> entries = new ArrayList<String>();
        if (sizes != null)
        {
            for (Camera.Size size : sizes)
            {
                entries.add(toKey(size));
            }
        }
        return entries;
    }

    private static String toKey(Camera.Size size)
    {
        // For example, width 1920 and height 1080 give "1920x1080".
        return size.width + "x" + size.height;
    }

    private static Camera.Size largest(List<Camera.Size> sizes)
    {
        Camera.Size largest = null;
        if (sizes != null)
        {
            for (Camera.Size size : sizes)
            {
                // The comparison is strictly greater, so among equal areas the first listed size
                // stays. For example, 1920x1080 (2,073,600 pixels) beats 1600x1200 (1,920,000).
                if (largest == null || size.width * size.height > largest.width * largest.height)
                {
                    largest = size;
                }
            }
        }
        return largest;
    }
}
