package com.velvovik.cloud.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the Runnable that FrameDelayPoster puts in a message of type 1000, on the main thread.
 */
final class FrameHandler extends Handler
{
	FrameHandler()
	{
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == 1000 && msg.obj != null)
		{
			((Runnable) msg.obj).run();
		}
	}
}
