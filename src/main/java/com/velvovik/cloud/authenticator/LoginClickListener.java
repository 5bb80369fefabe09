/*
 * Click handler for the login button that validates the form, switches the activity into its
 * logging-in state and starts an asynchronous CloudClient login whose reply reaches
 * AuthenticatorActivity.onResult.
 */
package com.velvovik.cloud.authenticator;

import android.text.TextUtils;
import android.view.View;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.util.Base64;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class LoginClickListener implements View.OnClickListener {
    final AuthenticatorActivity activity;

    LoginClickListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        String username = this.activity.usernameEdit.getText().toString();
        String password = this.activity.passwordEdit.getText().toString();
        // An empty name or password only shows a hint toast, and no login starts.
        if(TextUtils.isEmpty(username)) {
            MessageUtil.showToast(this.activity, R.string.tip_input_username);
        } else if(TextUtils.isEmpty(password)) {
            MessageUtil.showToast(this.activity, R.string.tip_input_password);
        } else {
            DensityUtil.hideSoftInput(this.activity);
            this.activity.showLoggingIn();
            this.activity.username = username;
            // Qualify the user name with the login domain
            if(!TextUtils.isEmpty("example")) {
                this.activity.username = "example\\" + this.activity.username;
            }

            // Domain accounts send the password encoded rather than hashed
            if(!this.activity.username.contains("/") && !this.activity.username.contains("\\")) {
                this.activity.encryptedPassword = DensityUtil.encodePassword(password);
            } else {
                this.activity.encryptedPassword = Base64.encode(password.getBytes());
            }

            this.activity.loginTask = CloudClient.getInstance().loadUserAsync(this.activity.username, this.activity.encryptedPassword, this.activity);
        }
    }
}
