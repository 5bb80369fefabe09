/*
 * Sends a password-reset email request. SendResetEmailClickListener reads the email field, and
 * initActionBar disables the send button and marks a send as running. onResult restores the button
 * and reports the outcome of tag 110. Pressing back while sending cancels resetTask and re-enables
 * the button instead of leaving.
 */
package com.velvovik.cloud.activitys;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

public class ForgetPaswordActivity extends BaseActivity implements ApiCallback {
	/**
	 * True from initActionBar until releaseLoaders; onBackPressed reads it.
	 */
	private boolean sending;
	private Button sendButton;
	AsyncTask resetTask;
	String email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_f)));
		setContentView(R.layout.forget_password_layout);
		EditText emailEditText = (EditText) findViewById(R.id.forget_password_email_et);
		sendButton = (Button) findViewById(R.id.forget_password_send_btn);
		sendButton.setOnClickListener(new SendResetEmailClickListener(this, emailEditText));
		((Button) findViewById(R.id.forget_title_bar_home)).setOnClickListener(new CloseActivityClickListener(this));
	}

	final void initActionBar() {
		sending = true;
		sendButton.setEnabled(false);
		sendButton.setText(R.string.sending);
	}

	private void releaseLoaders() {
		sending = false;
		sendButton.setEnabled(true);
		sendButton.setText(R.string.send_reset_password_email);
	}

	@Override
	public void onResult(int tag, Object obj, int statusCode) {
		// The button is restored before any branch, so it comes back even when the network is
		// unavailable.
		releaseLoaders();
		if (statusCode == 1) {
			MessageUtil.showNetworkUnavailable();
			return;
		}
		if (tag == 110) {
			if (obj != null) {
				BaseResponse response = (BaseResponse) obj;
				if (response.getCode() == 200) {
					MessageUtil.showToast(R.string.sending_success);
				} else {
					MessageUtil.showMessageDialog(this, response.getErrorMsg());
				}
			} else {
				MessageUtil.showMessageDialog(this, getString(R.string.tip_connect_server_failed));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press during a send only cancels it; a second one leaves the screen.
		if (sending) {
			if (resetTask != null) {
				resetTask.cancel(true);
			}
			releaseLoaders();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (resetTask != null) {
			resetTask.cancel(true);
		}
	}
}
