package com.velvovik.library.android.gingerbread;

import android.hardware.Camera;

/**
 * Opens the first back-facing camera, or returns null when there is none.
 */
@SuppressWarnings("deprecation")
public final class DefaultOpenCameraInterface implements OpenCameraInterface {

    @Override
    public Camera open() {
        return Camera.open();
    }
}
