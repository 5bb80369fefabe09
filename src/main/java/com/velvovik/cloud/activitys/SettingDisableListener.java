/*
 * Saves the switch state as the ringtone setting each time the settings switch changes.
 */
package com.velvovik.cloud.activitys;

import android.widget.CompoundButton;

import com.velvovik.library.AppConfig;

class SettingDisableListener implements CompoundButton.OnCheckedChangeListener
{
	final  SettingActivity activity;

	SettingDisableListener( SettingActivity a2 )
	{
		activity = a2;
	}

	public void onCheckedChanged( CompoundButton button , boolean isChecked )
	{
		// Only isChecked is stored; the button argument is not used.
		AppConfig.setRingtone( activity , isChecked );
	}
}
