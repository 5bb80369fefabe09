/*
 * Applies a checked state, captured at construction, to a SwitchButton when the task is run.
 */
package com.velvovik.cloud.views;

class SwitchCheckTask implements Runnable
{
	final SwitchButton button;
	final boolean checked;

	SwitchCheckTask(SwitchButton button, boolean checked)
	{
		this.button = button;
		this.checked = checked;
	}

	@Override
	public void run()
	{
		// 将button设为与checked相反的选中状态
		button.setChecked(!checked);
	}
}
