/*
 * Drives a four-box passcode entry. Each non-empty edit moves focus from digit1 to digit2, then
 * digit3, then digit4. Text in the fourth box joins all four digits, hashes the result with
 * DensityUtil.getHash and compares it with activity.passwordHash. A match shows the popup, clears
 * the lock flag and the stored error count, and finishes. A miss clears the boxes and reports the
 * tries left. The fifth miss logs out.
 */
package com.velvovik.cloud.activitys;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import com.velvovik.library.AppConfig;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class PasswordTextWatcher implements TextWatcher {
    final PassActivity activity;
	PasswordTextWatcher(PassActivity passactivity) {
		activity = passactivity;
	}	
	
    @Override
    public void afterTextChanged(Editable editable) {
		// Empty text, such as after the boxes are cleared with setText(""), changes no focus and
		// makes no check.
		if (!editable.toString().equals("")) {
			if (activity.digit1.isFocused()) 
				activity.digit2.requestFocus();
			else if (activity.digit2.isFocused()) 
				activity.digit3.requestFocus();
			else if (activity.digit3.isFocused()) 
				activity.digit4.requestFocus();
			else if (activity.digit4.isFocused()) {
				String s = activity.digit1.getText().toString() + activity.digit2.getText().toString() + activity.digit3.getText().toString() + activity.digit4.getText().toString();
				if (activity.passwordHash.equals(DensityUtil.getHash(s))) {
				    activity.popupWindow.showAtLocation((View) activity.findViewById(R.id.enter_password_tv), Gravity.CENTER, 0, 0);
					AppConfig.setPasswordLockStatus(activity, false);
					AppConfig.setPasswordErrorCount(activity, 0);
					activity.finish();
				}
				else if (++activity.errorCount < 5) {
					activity.digit1.setText("");
					activity.digit2.setText("");
					activity.digit3.setText("");
					activity.digit4.setText("");
					activity.digit1.requestFocus();
					MessageUtil.showToast(activity, String.format(activity.getString(R.string.format_incorrect_password), "" + (5 - activity.errorCount)));
					// The new count is written through AppConfig as well as kept on the activity.
					AppConfig.setPasswordErrorCount(activity, activity.errorCount);
				} else {
					 DensityUtil.logout(activity, true);
					activity.finish();
				}

			}
		}
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i,int j, int k) {
    }
    
    @Override
    public void onTextChanged(CharSequence charsequence, int i,int j, int k) {
    }

}
