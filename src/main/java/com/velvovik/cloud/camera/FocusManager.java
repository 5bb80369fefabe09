package com.velvovik.cloud.camera;

/**
 * Takes the picture for one visit of the screen (a new one each onResume).
 */
class FocusManager
{
    /**
     * cameraState while a picture is being taken; startPreview sets it back to idle.
     */
    static final int SNAPSHOT_IN_PROGRESS = 3;

    private final CameraActivity activity;

    FocusManager(CameraActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The JPEG is turned for the way the device is held. The preview stops with the picture.
     */
    void onTakePicture()
    {
        CameraActivity a = activity;
        if (a.camera == null || a.cameraState == SNAPSHOT_IN_PROGRESS) return;

        a.captureStartMs = System.currentTimeMillis();
        a.cameraParams.setRotation(CameraUtils.getJpegRotation(CameraSettings.getCameraId(a), a.orientation));
        a.camera.setParameters(a.cameraParams);

        a.cameraState = SNAPSHOT_IN_PROGRESS;
        a.previewing = false;
        a.camera.takePicture(a.shutterCallback, a.rawCallback, a.jpegCallback);
    }

    /**
     * The camera is gone: a focus run still open would otherwise keep the screen from focusing
     * again after onResume.
     */
    void release()
    {
        activity.resetFocus();
    }
}
