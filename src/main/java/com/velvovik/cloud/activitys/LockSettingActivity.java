/*
 * Settings screen for the number password. It shows a ListView backed by LockSettingAdapter, and
 * item clicks go to LockItemClickListener, which receives both this activity and the adapter. Back
 * and home both go through initActionBar.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.velvovik.cloud.adapter.LockSettingAdapter;
import com.velvovik.library.AppConfig;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.yunku.cywp.R;

public class LockSettingActivity extends BaseActivity {

	public void initActionBar() {
		// With a number password stored, it returns to SettingActivity and clears activities above
		// it; otherwise it just finishes.
		if(AppConfig.hasNumberPassword(this)){
			Intent intent = new Intent(this, SettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		initActionBar();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.listview);
		
		getSupportActionBar().show();
		
		setTitle(R.string.lock_number_setting_title);
		ListView listView = (ListView) findViewById(R.id.list);
		LockSettingAdapter lockSettingAdapter = new LockSettingAdapter(
				this);
		listView.setAdapter(lockSettingAdapter);
		listView.setOnItemClickListener(new LockItemClickListener(this, lockSettingAdapter));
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
