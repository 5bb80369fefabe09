/*
 * Fires a SwitchButton's click handling when the task is run.
 */
package com.velvovik.cloud.views;

final class SwitchClickTask implements Runnable
{
	final SwitchButton button;

	SwitchClickTask(SwitchButton button)
	{
		this.button = button;
	}

	@Override
	public void run()
	{
		// 回调点击事件
		button.performClick();
	}
}
