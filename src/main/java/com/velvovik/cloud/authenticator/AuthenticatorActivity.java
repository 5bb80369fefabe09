/*
 * Login screen for the app's account type that logs the user in through CloudClient, stores the
 * account in AccountManager and then opens MainViewActivity. onCreate goes straight to the main
 * screen when an account of this type already exists. Otherwise it builds the views, may start a
 * login from values passed in the intent, and checks whether a login was already requested. Logins
 * run asynchronously with this activity as the ApiCallback, and onResult either saves the account
 * or completes a credential check before leaving. showLoggingIn and hideLoggingIn keep the
 * loggingIn flag and the button state in step.
 */
package com.velvovik.cloud.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.launch.AccountLoginHandler;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.OAuthData;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

public class AuthenticatorActivity extends AccountAuthenticatorActivity implements ApiCallback {
    private String authTokenType;
    private String authToken;
    EditText usernameEdit;
    EditText passwordEdit;
    private Button loginButton;
    String username;
    /**
     * Handle of the running login, set by both login paths, so that back can cancel it.
     */
    AsyncTask loginTask;
    /**
     * The encoded password actually sent to the server; saveAccount also stores it as the account
     * password.
     */
    String encryptedPassword;
    private TextView forgetPasswordView;
    private Boolean confirmCredentials = false;
    private boolean loggingIn;
    protected boolean newAccount = false;
    /**
     * Key for the other-method login, saved as account user data when present.
     */
    private String slideKey;
    private AccountManager accountManager;

    /**
     * Runs after readLoginIntent; when AccountLoginHandler reports a requested login, the account
     * is saved and the main screen opened without waiting for a callback.
     */
    private void checkLoggedIn() {
        if (AccountLoginHandler.getInstance().isLoginRequested()) {
            this.saveAccount();
            Intent intent = new Intent(this, MainViewActivity.class);
            intent.putExtra("first_login", true);
            this.startActivity(intent);
            this.finish();
        }

    }

    private void readLoginIntent() {
        Intent intent = this.getIntent();
        // Only an intent from registration or from another login method starts a login here;
        // otherwise the form stays empty for the user.
        if (intent.getBooleanExtra("register_login", false)) {
            if (intent.getBooleanExtra("is_othermethod_login", false)) {
                String username = intent.getStringExtra("key_username");
                this.slideKey = intent.getStringExtra("slide_key");
                this.usernameEdit.setText(username);
                this.username = username;
                // 8 is View.GONE: this path logs in with the slide key alone, so the password
                // field is hidden.
                this.passwordEdit.setVisibility(8);
                this.showLoggingIn();
                this.loginTask = CloudClient.getInstance().checkOAuthAsync(this.slideKey, this);
            } else {
                String username1 = intent.getStringExtra("key_username");
                String password = intent.getStringExtra("key_password");
                this.usernameEdit.setText(username1);
                this.passwordEdit.setText(password);
                this.showLoggingIn();
                this.username = username1;
                this.encryptedPassword = DensityUtil.encodePassword(password);
                this.loginTask = CloudClient.getInstance().loadUserAsync(this.username, this.encryptedPassword, this);
            }
        }

    }

    private void initViews() {
        this.setContentView(R.layout.login_layout);
        this.usernameEdit = (EditText) this.findViewById(R.id.login_username_et);
        this.passwordEdit = (EditText) this.findViewById(R.id.login_password_et);
        this.loginButton = (Button) this.findViewById(R.id.login_loginbtn);
        this.loginButton.setOnClickListener(new LoginClickListener(this));
        ((Button) findViewById(R.id.title_bar_home)).setOnClickListener(new CancelClickListener(this));
        this.forgetPasswordView = (TextView) this.findViewById(R.id.login_forget_password);
        this.forgetPasswordView.setOnClickListener(new ForgetPasswordClickListener(this));
    }

    /**
     * Disables the login and forgot-password controls and sets loggingIn, so that back cancels the
     * task instead of closing the screen.
     */
    final void showLoggingIn() {
        this.loggingIn = true;
        this.loginButton.setEnabled(false);
        this.loginButton.setText(R.string.tip_is_logining);
        forgetPasswordView.setEnabled(false);
    }

    private void hideLoggingIn() {
        loggingIn = false;
        loginButton.setEnabled(true);
        loginButton.setText(R.string.login);
        forgetPasswordView.setEnabled(true);
    }

    /**
     * Adds the account with its encoded password when it is new, otherwise updates the password of
     * the existing one. It then returns the account name, type, password and, for the app's token
     * type, the current CloudClient token as the authenticator result; -1 is RESULT_OK.
     */
    protected void saveAccount() {
        Account account = new Account(this.username, "com.velvovik.yunku.cywp");
        if (this.newAccount) {
            this.accountManager.addAccountExplicitly(account, this.encryptedPassword, (Bundle) null);
            // Turns on automatic sync of the contacts authority for the new account.
            ContentResolver.setSyncAutomatically(account, "com.android.contacts", true);
        } else {
            this.accountManager.setPassword(account, this.encryptedPassword);
        }

        if (!TextUtils.isEmpty(this.slideKey)) {
            this.accountManager.setUserData(account, "key", this.slideKey);
        }

        Intent intent = new Intent();
        this.authToken = CloudClient.getInstance().getToken();
        intent.putExtra("authAccount", this.username);
        intent.putExtra("accountType", "com.velvovik.yunku.cywp");
        intent.putExtra("password", this.encryptedPassword);
        if (this.authTokenType != null && this.authTokenType.equals("com.velvovik.yunku.cywp")) {
            intent.putExtra("authtoken", this.authToken);
            this.accountManager.setUserData(account, "authtoken", this.authToken);
        }

        this.setAccountAuthenticatorResult(intent.getExtras());
        this.setResult(-1, intent);
    }

    @Override
    public void onResult(int id, Object requestResult, int resultCode) {
        // A result code of 1 means the request failed, so the form is re-enabled without reading
        // the result.
        if (resultCode == 1) {
            MessageUtil.showRequestError();
            hideLoggingIn();
        } else if (id == 1) {
            if (requestResult != null) {
                OAuthData result1 = (OAuthData) requestResult;
                if (result1.getCode() == 200) {
                    // A credential check only refreshes the stored password and reports success,
                    // while a normal login saves or updates the account.
                    if (!confirmCredentials) {
                        saveAccount();
                    } else {
                        finishConfirmCredentials2(true);
                    }

                    Intent intent = new Intent(this, MainViewActivity.class);
                    intent.putExtra("first_login", true);
                    startActivity(intent);
                    finish();
                } else {
                    hideLoggingIn();
                    MessageUtil.showToast(this, getString(R.string.tip_login_failed) + result1.getErrorMessage());
                }
            } else {
                hideLoggingIn();
                MessageUtil.showToast(this, getString(R.string.tip_connect_server_failed));
            }
        } else if (id == 51) {
            if (requestResult != null) {
                OAuthData result = (OAuthData) requestResult;
                if (result.getCode() == 200) {
                    if (!confirmCredentials) {
                        saveAccount();
                    } else {
                        finishConfirmCredentials2(true);
                    }

                    Intent intent1 = new Intent(this, MainViewActivity.class);
                    intent1.putExtra("first_login", true);
                    startActivity(intent1);
                    finish();
                } else {
                    hideLoggingIn();
                    MessageUtil.showToast(this, getString(R.string.tip_other_method_login_failed) + result.getErrorMessage());
                }
            } else {
                hideLoggingIn();
                MessageUtil.showToast(this, getString(R.string.tip_connect_server_failed));
            }
        }

    }

    /**
     * Stores the new encoded password on the existing account, then reports the outcome of the
     * credential check under booleanResult.
     */
    protected void finishConfirmCredentials2(boolean result) {
        Log.i("AuthenticatorActivity", "finishConfirmCredentials()");
        Account account = new Account(this.username, "com.velvovik.yunku.cywp");
        this.accountManager.setPassword(account, this.encryptedPassword);
        Intent intent = new Intent();
        intent.putExtra("booleanResult", result);
        this.setAccountAuthenticatorResult(intent.getExtras());
        this.setResult(-1, intent);
    }

    /**
     * Every exit, including the cancel button, uses the right-slide transition.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.gk_push_right_in, R.anim.gk_push_right_out);
    }

    public void onBackPressed() {
        // Back while logging in cancels the login instead of leaving
        if (loggingIn) {
            if (loginTask != null) {
                loginTask.cancel(true);
            }

            hideLoggingIn();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        // The theme is set before super.onCreate so that the window is created with it.
        this.setTheme(R.style.Theme_NoTitle);
        super.onCreate(bundle);
        this.overridePendingTransition(R.anim.gk_push_left_in, R.anim.gk_push_left_out);
        this.accountManager = AccountManager.get(this);
        Intent intent = this.getIntent();
        this.username = intent.getStringExtra("username");
        this.authTokenType = intent.getStringExtra("authtokenType");
        this.newAccount = true;
        // An account already exists: go straight to the main screen
        if (this.accountManager.getAccountsByType("com.velvovik.yunku.cywp").length <= 0 || !this.newAccount) {
            // Read before readLoginIntent because any login it starts ends in onResult, which
            // checks this flag.
            this.confirmCredentials = Boolean.valueOf(intent.getBooleanExtra("confirmCredentials", false));
            this.initViews();
            this.readLoginIntent();
            this.checkLoggedIn();
        } else {
            this.startActivity(new Intent(this, MainViewActivity.class));
            this.finish();
        }

    }
}
