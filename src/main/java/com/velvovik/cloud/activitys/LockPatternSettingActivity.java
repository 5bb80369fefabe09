/*
 * Shows and changes whether a lock pattern is required. It offers a switch that mirrors
 * AppConfig.isLockPattern, and a "change pattern" row that is enabled and dark-colored only while
 * the lock is on. Toggles go to LockToggleListener. Results for request codes 1 and 2 either
 * confirm the new state or roll the preference back. Tapping the row runs LockPatternActivity in
 * compare mode (request 3), and a successful compare starts create mode (request 4). Back and the
 * home button both leave through initActionBar.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.views.SwitchButton;
import com.velvovik.library.AppConfig;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.yunku.cywp.R;

public class LockPatternSettingActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Row that starts the change-pattern flow; its enabled state is kept equal to the lock
	 * preference in onCreate and onActivityResult.
	 */
	private LinearLayout lockPatternChangeLayout;
	private TextView lockPatternChangeTitle;
	private SwitchButton lockPatternSwitch;

	/**
	 * Exit path for both back and home: with the lock on it returns to SettingActivity, clearing
	 * activities above it; with the lock off it simply finishes.
	 */
	public void initActionBar() {
		if(AppConfig.isLockPattern(this)){
			Intent intent = new Intent(this, SettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			// 0 is RESULT_CANCELED's value. An unfinished request 1 turns the preference back off,
			// then re-reads it into the switch so the switch and AppConfig agree.
			if(resultCode == 0){
				AppConfig.setLockPattern(this, false);
				lockPatternSwitch.setChecked(AppConfig.isLockPattern(this));
				lockPatternChangeLayout.setEnabled(false);
				lockPatternChangeTitle.setTextColor(getResources().getColor(R.color.desc_color));
			}else if(resultCode == RESULT_OK){
				lockPatternChangeLayout.setEnabled(true);
				lockPatternChangeTitle.setTextColor(getResources().getColor(R.color.black_text_selector));
			}
			break;
		case 2:
			// For request 2 the opposite applies: OK leaves the lock off and disables the row,
			// while cancel (0) stores true again and re-enables the row.
			switch (resultCode) {
			case RESULT_OK:
				lockPatternChangeLayout.setEnabled(false);
				lockPatternChangeTitle.setTextColor(getResources().getColor(R.color.desc_color));
				break;
			case 0:
				AppConfig.setLockPattern(this, true);
				lockPatternSwitch.setChecked(AppConfig.isLockPattern(this));
				lockPatternChangeLayout.setEnabled(true);
				lockPatternChangeTitle.setTextColor(getResources().getColor(R.color.black_text_selector));
				break;
			default:
				break;
			}
			break;
		case 3: //重置手势
			switch (resultCode) {
			// The existing pattern was verified, so the user may now draw a new one; the request 4
			// result needs no handling.
			case RESULT_OK:
				startActivityForResult(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
	                            this, LockPatternActivity.class),
	                            4);
				break;
			default:
				break;
			}
			break;
		case 4:
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		initActionBar();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_lock_pattern_change:
			startActivityForResult(new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
					this, LockPatternActivity.class),3);
			break;
		default:
			break;
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().show();

		setContentView(R.layout.activity_lock_pattern);
		setTitle(R.string.lock_pattern_setting_title);
		
		// Pattern library settings: new patterns are saved automatically and stealth mode is off.
		bratania.android.lockpattern.settings.SystemPrefs.setAutoSavePattern(this, true);
		bratania.android.lockpattern.settings.DisplayPrefs.setStealthMode(this, false);
		
		lockPatternChangeTitle = (TextView)findViewById(R.id.rl_lock_pattern_change_title);
		lockPatternChangeLayout = (LinearLayout) findViewById(R.id.rl_lock_pattern_change);
		lockPatternChangeLayout.setOnClickListener(this);
		// The row is usable only while a lock pattern is set; the title color follows the same
		// condition.
		lockPatternChangeLayout.setEnabled(AppConfig.isLockPattern(this));
		if(AppConfig.isLockPattern(this)){
			lockPatternChangeTitle.setTextColor(getResources().getColor(R.color.black_text_selector));
		}else{
			lockPatternChangeTitle.setTextColor(getResources().getColor(R.color.desc_color));
		}
		
			
		lockPatternSwitch = (SwitchButton) findViewById(R.id.setting_access_lockpattern_switch_btn);
		// The checked state is set before the listener is attached, so this initial setChecked
		// does not trigger a toggle.
		lockPatternSwitch.setChecked(AppConfig.isLockPattern(this));
		lockPatternSwitch.setOnCheckedChangeListener(new LockToggleListener(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			initActionBar();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
}
