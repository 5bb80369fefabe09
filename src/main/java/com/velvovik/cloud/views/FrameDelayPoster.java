/*
 * Queues a runnable on a shared static handler after roughly one frame at 60 fps.
 */
package com.velvovik.cloud.views;

import android.os.Handler;
import android.os.Message;

public class FrameDelayPoster 
{
	private final static Handler handler = new FrameHandler();

	public static void postNextFrame(Runnable run)
	{
		Message msg = new Message();
		msg.what = 1000;
		msg.obj = run;
		// 1000 / 60 is integer division, so the delay is 16 ms rather than 16.67.
		handler.sendMessageDelayed(msg, 1000 / 60);
	}
}
