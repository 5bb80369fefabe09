package com.velvovik.cloud.camera;

import android.os.MessageQueue;

/**
 * Shows the last picture's thumbnail once the first set-up is done. Runs once.
 */
class IdleTask implements MessageQueue.IdleHandler
{
    private final CameraActivity activity;

    IdleTask(CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean queueIdle()
    {
        if (!activity.imageCaptureIntent && !activity.inPause)
        {
            activity.refreshThumbnail();
        }
        return false;
    }
}
