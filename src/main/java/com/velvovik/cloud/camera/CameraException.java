package com.velvovik.cloud.camera;

/**
 * The camera could not be opened.
 */
public class CameraException extends Exception
{
    public CameraException(Throwable cause)
    {
        super(cause);
    }
}
