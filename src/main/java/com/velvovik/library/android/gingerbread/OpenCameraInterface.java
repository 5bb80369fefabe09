package com.velvovik.library.android.gingerbread;

import android.hardware.Camera;

/**
 * Opens a camera in the way the platform version allows.
 */
public interface OpenCameraInterface {
    Camera open();
}
