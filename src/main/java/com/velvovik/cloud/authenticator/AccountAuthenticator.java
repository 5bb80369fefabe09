/*
 * Account authenticator for the app's account type. It either checks credentials through a
 * synchronous CloudClient password login or hands the framework an intent for
 * AuthenticatorActivity to ask the user. addAccount, updateCredentials and confirmCredentials
 * without a password return that intent. confirmCredentials with a password and getAuthToken log
 * in directly, and getAuthToken falls back to the intent when there is no stored password or the
 * login is not accepted. Results use the standard AccountManager bundle keys.
 */
package com.velvovik.cloud.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.data.OAuthData;
import com.velvovik.yunku.cywp.R;

class AccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Blocks until the login returns; callers treat a null result or any code other than 200 as
     * failure.
     */
    private OAuthData authenticate(String username, String password) {
        return CloudClient.getInstance().loginWithPasswordSync(username, password);
    }

    /**
     * Creates no account itself; the bundle carries the intent, so AccountManager launches the
     * login screen, and the response is passed along for the activity to complete.
     */
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(this.context, AuthenticatorActivity.class);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra("accountAuthenticatorResponse", response);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        return bundle;
    }

    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {

        Bundle result;
        // With a password given, check it directly; otherwise ask the user
        if (options != null && options.containsKey("password")) {
            String finished = options.getString("password");
            OAuthData intent = this.authenticate(account.name, finished);
            // Success needs a non-null result with code 200; the boolean goes back under
            // booleanResult without any prompt.
            boolean bundle = intent != null && intent.getCode() == 200;
            result = new Bundle();
            result.putBoolean("booleanResult", bundle);
            return result;
        }

        Intent e = new Intent(this.context, AuthenticatorActivity.class);
        e.putExtra("username", account.name);
        e.putExtra("confirmCredentials", true);
        e.putExtra("accountAuthenticatorResponse", response);
        result = new Bundle();
        result.putParcelable("intent", e);
        return result;
    }

    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {

        throw new UnsupportedOperationException();
    }

    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Bundle result;
        // Any token type other than the app's own gets an error bundle at once, with no login
        // attempt.
        if (!authTokenType.equals("com.velvovik.yunku.cywp")) {
            result = new Bundle();
            result.putString("errorMessage", "invalid authTokenType");
            return result;
        }

        AccountManager am = AccountManager.get(this.context);
        // The stored password is whatever AuthenticatorActivity saved, which is the encoded form
        // it sent at login.
        String password = am.getPassword(account);
        if (password != null) {
            OAuthData intent = this.authenticate(account.name, password);
            boolean bundle = intent != null && intent.getCode() == 200;
            if (bundle) {
                result = new Bundle();
                result.putString("authAccount", account.name);
                result.putString("accountType", "com.velvovik.yunku.cywp");
                // On success the token comes from the login reply, so each token request costs one
                // synchronous login.
                result.putString("authtoken", intent.getToken());
                return result;
            }
        }

        // No stored password or it was rejected: prompt for credentials
        Intent intent1 = new Intent(this.context, AuthenticatorActivity.class);
        intent1.putExtra("username", account.name);
        intent1.putExtra("authtokenType", authTokenType);
        intent1.putExtra("accountAuthenticatorResponse", response);
        result = new Bundle();
        result.putParcelable("intent", intent1);
        return result;
    }

    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType.equals("com.velvovik.yunku.cywp") ? this.context.getString(R.string.app_name) : null;
    }

    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // No features are supported, so every feature query answers false.
        result.putBoolean("booleanResult", false);
        return result;
    }

    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Intent intent = new Intent(this.context, AuthenticatorActivity.class);
        intent.putExtra("username", account.name);
        intent.putExtra("authtokenType", authTokenType);
        // confirmCredentials false makes the activity save the account rather than only confirm
        // it.
        intent.putExtra("confirmCredentials", false);
        intent.putExtra("accountAuthenticatorResponse", response);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        return bundle;
    }
}
