/*
 * Keeps a SwitchButton's animation going by reposting itself through FrameDelayPoster, and stops
 * reposting once animating turns false.
 */
package com.velvovik.cloud.views;

final class SwitchPollTask implements Runnable
{
	final SwitchButton button;

	SwitchPollTask(SwitchButton button)
	{
		this.button = button;
	}

	@Override
	public void run()
	{
		// 动画进行中时每帧推进一次
		if (button.animating)
		{
			button.animateFrame();
			FrameDelayPoster.postNextFrame(this);
		}
	}
}
