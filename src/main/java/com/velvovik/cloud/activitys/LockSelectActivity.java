/*
 * Translucent, full-width chooser for changing the unlock method. The "lockmode" intent extra
 * selects the behavior: -1 routes every choice to pattern screens, 1 routes to LockNumberActivity
 * and LockSettingActivity, and any other value (including the default 0) makes the pattern and
 * number rows do nothing. onCreate must inflate the layout before initActionBar binds the views,
 * and releaseLoaders then recolors two of them.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.yunku.cywp.R;

public class LockSelectActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout patternTypeLayout,numberTypeLayout;
	private LinearLayout cancelLayout;
	private TextView patternTypeText,numberTypeText;

	public void initActionBar() {
		Display d = getWindowManager().getDefaultDisplay(); 
		WindowManager.LayoutParams p = getWindow().getAttributes(); 
		// Stretches the window to the display width, so the transparent-themed sheet spans the
		// screen.
		p.width = d.getWidth(); 
		getWindow().setAttributes(p);
		
		patternTypeLayout = (RelativeLayout) findViewById(R.id.rl_lock_type_pattern);
		numberTypeLayout = (RelativeLayout) findViewById(R.id.rl_lock_type_number);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_lock_type_cancel);
		patternTypeText = (TextView) findViewById(R.id.tv_lock_type_pattern);
		numberTypeText = (TextView) findViewById(R.id.tv_lock_type_number);
		patternTypeLayout.setOnClickListener(this);
		numberTypeLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		// The "turn off" row is made visible before its listener is set.
		findViewById(R.id.rl_lock_type_off).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_lock_type_off).setOnClickListener(this);
		
	}

	public void releaseLoaders() {
		// Highlights the options by swapping the two colors: with -1 the pattern text takes
		// bottom_item and the number text color_2, and 1 reverses this. Other values leave the
		// layout's colors.
		if(getIntent().getIntExtra("lockmode", 0) == -1){
			patternTypeText.setTextColor(getResources().getColor(R.color.bottom_item));
			numberTypeText.setTextColor(getResources().getColor(R.color.color_2));
		}else if(getIntent().getIntExtra("lockmode", 0) == 1){
			patternTypeText.setTextColor(getResources().getColor(R.color.color_2));
			numberTypeText.setTextColor(getResources().getColor(R.color.bottom_item));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Same compare-then-create chain as the pattern settings screen: a verified old pattern
		// leads to drawing a new one.
		case 3: //重置手势
			switch (resultCode) {
			case RESULT_OK:
				startActivityForResult(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
	                            this, LockPatternActivity.class),
	                            4);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_lock_type_pattern:
			// In pattern mode, this verifies the current pattern first (request 3). In number
			// mode, it opens the number screen with status 3.
			if(getIntent().getIntExtra("lockmode", 0) == -1){
				//重置手势
				startActivityForResult(new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
						this, LockPatternActivity.class),3);
			}else if(getIntent().getIntExtra("lockmode", 0) == 1){
				Intent intent = new Intent(this, LockNumberActivity.class);
				intent.putExtra("number_pwd_status", 3);
				startActivity(intent);
			}
			break;
		case R.id.rl_lock_type_number:
			if(getIntent().getIntExtra("lockmode", 0) == -1){
				//切换到数字解锁
				Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
						this, LockPatternActivity.class);
				// The compare screen gets a flag asking it to move to number unlock. It is started
				// without a result, so this screen never learns the outcome.
				intent.putExtra("pattern_to_number", true);
				startActivity(intent);
			}else if(getIntent().getIntExtra("lockmode", 0) == 1){
				Intent intent = new Intent(this, LockNumberActivity.class);
				intent.putExtra("number_pwd_status", 1);
				startActivity(intent);
			}
			break;
		case R.id.rl_lock_type_off:
			// Only -1 opens the pattern settings; every other lockmode, including a missing extra,
			// opens the number settings. This chooser then closes.
			startActivity(new Intent(this, getIntent().getIntExtra("lockmode", 0) == -1 ? LockPatternSettingActivity.class : LockSettingActivity.class));
			finish();
			break;
		case R.id.ll_lock_type_cancel:
			//取消
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTransitionAnim(R.anim.slide_in_from_bottom, R.anim.hold, R.anim.hold, R.anim.slide_out_to_bottom);
		setThemeId(R.style.Theme_Transparent);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lock_type);
		// Both calls use findViewById, so they must follow setContentView; releaseLoaders also
		// needs the text fields bound by initActionBar.
		initActionBar();
		releaseLoaders();
		
	}
	
}
