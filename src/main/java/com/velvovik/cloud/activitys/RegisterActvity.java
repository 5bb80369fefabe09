/*
 * Handles sign-up. RegisterSubmitListener gets the three fields and the cancel and agreement views
 * get their own listeners. register starts the request through CloudClient and shows a progress
 * dialog bound to the task. onResult handles tag 109. Code 200 passes the username and password to
 * AuthenticatorActivity with "register_login" set, then closes. Other codes show the server's
 * message, a null result shows a connection failure, and status 1 shows no network for any tag.
 * onDestroy cancels a request still running.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.authenticator.AuthenticatorActivity;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

/**
 * Sign-up: name, e-mail and password go to the register request; a new account is then logged in
 * by AuthenticatorActivity.
 */
public class RegisterActvity extends BaseActivity implements ApiCallback {
    /**
     * onResult passes username and password to AuthenticatorActivity for the automatic login.
     */
    String username;
    String password;
    String email;
    private AsyncTask registerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        EditText usernameEdit = (EditText) findViewById(R.id.register_username_et);
        EditText emailEdit = (EditText) findViewById(R.id.register_email_et);
        EditText passwordEdit = (EditText) findViewById(R.id.register_password_et);
        findViewById(R.id.register_submit_btn).setOnClickListener(new RegisterSubmitListener(this, usernameEdit, passwordEdit, emailEdit));
        findViewById(R.id.register_title_bar_home).setOnClickListener(new RegisterCancelListener(this));
        findViewById(R.id.register_agreement_tv).setOnClickListener(new RegisterHelpClickListener(this));
    }

    void register(String username, String password, String email) {
        // sendFeedback is the register request: RegisterTask takes (name, email, password)
        registerTask = CloudClient.getInstance().sendFeedback(this, username, email, password);
        // The progress dialog appears only when a task was returned.
        if (registerTask != null) {
            MessageUtil.showProgressDialog(this, getString(R.string.tip_is_registering), registerTask);
        }
    }

    @Override
    public void onResult(int tag, Object obj, int status) {
        // Dismissed first, whatever the outcome.
        MessageUtil.dismissDialog(this);
        // Status 1 is checked before the tag, so it applies to every result.
        if (status == 1) {
            MessageUtil.showNetworkUnavailable();
            return;
        }
        // Only tag 109 is handled; other tags just close the dialog.
        if (tag == 109) {
            if (obj != null) {
                BaseResponse response = (BaseResponse) obj;
                if (response.getCode() == 200) {
                    Intent intent = new Intent(this, AuthenticatorActivity.class);
                    intent.putExtra("register_login", true);
                    intent.putExtra("key_username", username);
                    intent.putExtra("key_password", password);
                    intent.putExtra("authtokenType", "");
                    startActivity(intent);
                    // Finishing keeps Back from returning to the sign-up form.
                    finish();
                } else {
                    MessageUtil.showToast(this, response.getErrorMsg());
                }
            } else {
                MessageUtil.showToast(this, getString(R.string.tip_connect_server_failed));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight; here super.onDestroy runs first.
        if (registerTask != null) {
            registerTask.cancel(true);
        }
    }
}
