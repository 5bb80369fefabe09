package com.velvovik.cloud.camera;

import android.hardware.Camera;

/**
 * Holds the one open camera of the process.
 */
public class CameraHolder
{
    private static CameraHolder instance;

    private Camera camera;
    private int cameraId = -1;

    public static synchronized CameraHolder getInstance()
    {
        if (instance == null)
        {
            instance = new CameraHolder();
        }
        return instance;
    }

    /**
     * Returns the open camera if it has this id, otherwise releases it and opens the id.
     */
    public synchronized Camera open(int cameraId) throws CameraException
    {
        if (camera != null && this.cameraId != cameraId)
        {
            release();
        }
        if (camera == null)
        {
            try
            {
                camera = Camera.open(cameraId);
                this.cameraId = cameraId;
            }
            catch (RuntimeException e)
            {
                throw new CameraException(e);
            }
        }
        return camera;
    }

    public synchronized void release()
    {
        if (camera != null)
        {
            camera.release();
            camera = null;
            cameraId = -1;
        }
    }
}
