/*
 * Checks that the app's account authenticator, located the way the system locates it, answers
 * AccountManager calls correctly. The single test finds the service registered for the
 * authenticator action and reads the account type from its XML metadata. It then binds that
 * service and calls its binder interface directly, with a response stub that stores every result
 * in a field. The steps run in order against the stub server and share one saved account, so each
 * later step depends on the password an earlier step left stored.
 */
package com.velvovik.cloud.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.library.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: Android's account settings reach the app's authenticator through its bound service. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorServiceTest {
    /**
     * The account type the authenticator XML must declare; the test also passes it as the
     * auth-token type.
     */
    private static final String TYPE = "com.velvovik.yunku.cywp";

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Set by the response stub's onResult; each assertion reads it right after a call, so the test
     * relies on the authenticator answering before the call returns.
     */
    private Bundle result;

    @Test
    public void authenticatorAnswersTheSystem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // Takes the first service in the package that handles the authenticator action; the
        // metadata flag is needed for the resource id read next.
        ResolveInfo info = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).get(0);
        XmlResourceParser xml = app.getResources().getXml(info.serviceInfo.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
        // Skips parser events until the account-authenticator start tag; getName is null on text
        // and document events, hence the null check.
        while (xml.getName() == null || !xml.getName().equals("account-authenticator")) {
            xml.next();
        }
        assertEquals(TYPE, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));
        // Loads the service class named in the manifest, so the test follows the declaration
        // rather than a class picked by hand.
        Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(type, bind).create().get().onBind(bind));
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle bundle) {
                result = bundle;
            }

            public void onRequestContinued() {
            }

            // Any error callback fails the test with the authenticator's own message.
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        };

        // "add account" opens the login form
        authenticator.addAccount(response, TYPE, TYPE, null, new Bundle());
        Intent form = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), form.getComponent().getClassName());

        // a token for a saved account, logged in with its stored password
        stub.server.createAccount("frank", "frank@example.com", "pw6");
        Account account = new Account("example\\frank", TYPE);
        // The saved password is the Base64 of the plain one; the authenticator must log in with
        // this stored value, not with a typed one.
        AccountManager.get(app).addAccountExplicitly(account, Base64.encode("pw6".getBytes()), null);
        authenticator.getAuthToken(response, account, TYPE, new Bundle());
        assertNotNull(result.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("example\\frank", result.getString(AccountManager.KEY_ACCOUNT_NAME));

        // a stored password the server now refuses: the login form is asked for instead
        AccountManager.get(app).setPassword(account, "stale");
        authenticator.getAuthToken(response, account, TYPE, new Bundle());
        // The fallback login intent carries the account name as its "username" extra, so the form
        // opens filled in.
        assertEquals("example\\frank", ((Intent) result.getParcelable(AccountManager.KEY_INTENT)).getStringExtra("username"));

        // confirming with a password checks it at the server
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_PASSWORD, "wrong");
        authenticator.confirmCredentials(response, account, options);
        assertFalse(result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        // The same options bundle is reused; putString replaces the wrong password with the right
        // one.
        options.putString(AccountManager.KEY_PASSWORD, "pw6");
        authenticator.confirmCredentials(response, account, options);
        assertTrue(result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
    }
}
