package com.velvovik.cloud.activitys;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.authenticator.AuthenticatorActivity;
import com.velvovik.cloud.launch.AccountLoginHandler;
import com.velvovik.library.ApiClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.IdRes;
import com.velvovik.library.web.JsBridge;
import com.velvovik.yunku.cywp.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3, 5 and 6: the ways in from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Accounts are added and listed under this one type, so both must use the same string.
     */
    private static final String TYPE = "com.velvovik.yunku.cywp";
    /**
     * Only clickOnStart assigns this; schemeUrlLogin declares a local of the same name that hides
     * it.
     */
    private static StartActivity start;

    @Rule
    public StubServerRule stub = new StubServerRule();

    @After
    public void forgetLoginRequest() {
        // clearInstance runs after every test, so no test starts with the handler instance an
        // earlier one left.
        AccountLoginHandler.clearInstance();
    }

    /** Job 2: login form; empty password and a wrong password are refused, the right one saves the account. */
    @Test
    public void loginWithPassword() {
        stub.server.createAccount("alice", "alice@example.com", "secret");
        AuthenticatorActivity login = open(AuthenticatorActivity.class, clickOnStart(R.id.start_layout_login_btn_ll));
        EditText user = login.findViewById(R.id.login_username_et);
        EditText password = login.findViewById(R.id.login_password_et);
        user.setText("alice");
        login.findViewById(R.id.login_loginbtn).performClick();
        // With the password empty the form refuses at once with a toast.
        assertEquals(login.getString(R.string.tip_input_password), ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        login.findViewById(R.id.login_loginbtn).performClick();
        // Waiting for the button to be enabled again is how the test knows the failed attempt has
        // finished.
        Wait.until(() -> login.findViewById(R.id.login_loginbtn).isEnabled());
        // startsWith leaves room for text after the failure prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.tip_login_failed)));
        assertEquals(0, accounts().length);

        password.setText("secret");
        login.findViewById(R.id.login_loginbtn).performClick();
        Intent main = nextStarted();
        assertEquals(MainViewActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("first_login", false));
        // After a password login the account name carries the "example" prefix and a backslash.
        assertEquals("example\\alice", accounts()[0].name);
        assertTrue(login.isFinishing());
    }

    /** Job 3: register form; a bad e-mail is refused, a new account is registered and then logged in. */
    @Test
    public void register() {
        RegisterActvity register = open(RegisterActvity.class, clickOnStart(R.id.start_layout_register_btn_ll));
        ((EditText) register.findViewById(R.id.register_username_et)).setText("bob");
        ((EditText) register.findViewById(R.id.register_email_et)).setText("bob-at-example");
        ((EditText) register.findViewById(R.id.register_password_et)).setText("pw1");
        register.findViewById(R.id.register_submit_btn).performClick();
        // An address without "@" is refused before anything else.
        assertEquals(register.getString(R.string.tip_invalid_email), ShadowToast.getTextOfLatestToast());

        ((EditText) register.findViewById(R.id.register_email_et)).setText("bob@example.com");
        register.findViewById(R.id.register_submit_btn).performClick();
        AuthenticatorActivity login = open(AuthenticatorActivity.class, nextStarted());
        assertTrue(register.isFinishing());
        // The login screen is filled with the new name and logs in without another click, which
        // the next started Intent shows.
        assertEquals("bob", ((EditText) login.findViewById(R.id.login_username_et)).getText().toString());
        assertEquals(MainViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("bob", accounts()[0].name);

        // the name is taken now: the server's refusal is shown
        register = open(RegisterActvity.class, new Intent());
        ((EditText) register.findViewById(R.id.register_username_et)).setText("bob");
        ((EditText) register.findViewById(R.id.register_email_et)).setText("bob2@example.com");
        ((EditText) register.findViewById(R.id.register_password_et)).setText("pw2");
        register.findViewById(R.id.register_submit_btn).performClick();
        // The server's refusal text is shown unchanged in the toast.
        Wait.until(() -> "user name already registered".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 5: the other-login web page signs the key in, its bridge call logs in with that key. */
    @Test
    public void webLoginByKey() throws Exception {
        stub.server.createAccount("carol", "carol@example.com", "pw3");
        Intent web = clickOnStart(R.id.start_layout_other_login_btn);
        String key = web.getStringExtra("slide_key");
        FunctionExtendWebViewActivity page = open(FunctionExtendWebViewActivity.class, web);
        WebView webView = page.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The loaded URL must begin with otherLoginUrl followed by the key from the Intent.
        assertTrue(url, url.startsWith(AppConfig.otherLoginUrl + "&key=" + key));
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("Android");

        // before the page has signed the key in, the server refuses it
        bridge.send("{\"method\":\"gLoginByKey\",\"username\":\"carol\"}");
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(page.getString(R.string.tip_other_method_login_failed)));

        // the user signs in on the page (its form posts here), then the page calls the bridge
        http("POST", "/account/web_login", false, "key", key, "username", "carol", "password", "pw3");
        bridge.send("{\"method\":\"gLoginByKey\",\"username\":\"carol\"}");
        Intent next = nextStarted();
        assertTrue(next.getBooleanExtra("is_othermethod_login", false));
        open(AuthenticatorActivity.class, next);
        assertEquals(MainViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        Account account = accounts()[0];
        assertEquals("carol", account.name);
        // The key is also stored in the account's user data.
        assertEquals(key, AccountManager.get(page).getUserData(account, "key"));
    }

    /** Job 5: the enterprise page signs in by name and password; the start screen logs in with them. */
    @Test
    public void webLoginByPassword() {
        stub.server.createAccount("erin", "erin@example.com", "pw5");
        Intent web = clickOnStart(R.id.start_layout_ent_login_btn);
        FunctionExtendWebViewActivity page = open(FunctionExtendWebViewActivity.class, web);
        JsBridge bridge = (JsBridge) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Android");
        bridge.send("{\"method\":\"gLogin\",\"username\":\"erin\",\"password\":\"pw5\"}");
        Wait.until(page::isFinishing);
        // Robolectric does not route the page's result back, so it is handed to the start screen
        // saved by clickOnStart.
        shadowOf(start).receiveResult(web, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        open(AuthenticatorActivity.class, nextStarted());
        assertEquals(MainViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("erin", accounts()[0].name);
    }

    /** Job 6: another app hands over its token in a ykp-cywp:// URL; the start screen logs in with it. */
    @Test
    public void schemeUrlLogin() throws Exception {
        stub.server.createAccount("dave", "dave@example.com", "pw4");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, loginUrl("dave", "pw4")).setup().get();
        // The start screen gets time to handle the URL before the Intent it started is read.
        Wait.idle(1000);
        Intent next = nextStarted();
        assertEquals(AuthenticatorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dave", next.getStringExtra("username"));
        assertTrue(start.isFinishing());

        open(AuthenticatorActivity.class, next);
        Intent main = nextStarted();
        assertEquals(MainViewActivity.class.getName(), main.getComponent().getClassName());
        Account account = accounts()[0];
        assertEquals("dave", account.name);
        // A URL login stores an auth token in the account's user data.
        assertNotNull(AccountManager.get(start).getUserData(account, "authtoken"));

        // the main screen offers the way back to the app that asked; a tap on it closes the main screen
        ActivityController<MainViewActivity> controller = Robolectric.buildActivity(MainViewActivity.class, main).setup();
        MainViewActivity mainView = controller.get();
        Wait.idle(100);
        TextView back = mainView.findViewById(R.id.overview_application_name);
        assertTrue(back.isShown());
        // The label names the invoker package given in the URL's JSON.
        assertEquals(mainView.getString(R.string.go_back_to_package_format, "org.example.invoker"), back.getText().toString());
        mainView.findViewById(R.id.overview_application_layout).performClick();
        assertTrue(mainView.isFinishing());
        controller.destroy();
    }

    /** Job 6: a URL of another member while one is logged in asks to switch; OK logs the first one out. */
    @Test
    public void schemeUrlReLogin() throws Exception {
        stub.server.createAccount("gina", "gina@example.com", "pw7");
        stub.server.createAccount("hank", "hank@example.com", "pw8");
        // The first member is put in AccountManager and logged in before any start screen exists,
        // so the URL is for a second member.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(new Account("gina", TYPE), "pw7", null);
        CloudClient.getInstance().loginWithPassword("gina", "pw7");
        ActivityController<MainViewActivity> main = Robolectric.buildActivity(MainViewActivity.class).setup();
        Robolectric.buildActivity(StartActivity.class, loginUrl("hank", "pw8")).setup();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(IdRes.alert_dialog_ok).performClick();
        // Confirming logs the first member out, shows this toast and finishes the main screen.
        assertEquals(main.get().getString(R.string.logout_complete_and_retry_again), ShadowToast.getTextOfLatestToast());
        assertTrue(main.get().isFinishing());
        main.destroy();
    }

    /**
     * Builds a new StartActivity on each call, stores it in start and returns the Intent that the
     * click started.
     */
    private static Intent clickOnStart(int button) {
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Wait.idle(1000);
        start.findViewById(button).performClick();
        return nextStarted();
    }

    /** The ykp-cywp:// URL another app sends to log its member in with a token. */
    private static Intent loginUrl(String user, String password) throws Exception {
        String token = new JSONObject(http("POST", "/", true, "grant_type", "password", "username", user,
                "password", password, "client_id", AppConfig.appKey)).getString("access_token");
        String json = "{\"action\":\"login\",\"params\":{\"token\":\"" + token
                + "\",\"domain\":\"example\",\"auth\":\"\",\"invoker\":\"org.example.invoker\"}}";
        return new Intent(Intent.ACTION_VIEW, Uri.parse("ykp-cywp://" + URLEncoder.encode(json, "UTF-8")));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent nextStarted() {
        // peek leaves the Intent queued while waiting, and get then removes it, so the next call
        // sees the following one.
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Account[] accounts() {
        return AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(TYPE);
    }

    /** A form post to the stub as a web page or another app would send it (signed when asked). */
    private static String http(String method, String path, boolean signed, String... kv) throws Exception {
        List<NameValuePair> pairs = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) {
            pairs.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        }
        if (signed) {
            // The signature covers the pairs added so far and is appended last, so it is not part
            // of what it signs.
            pairs.add(new BasicNameValuePair("sign", ApiClient.getInstance().sign(pairs)));
        }
        StringBuilder body = new StringBuilder();
        for (NameValuePair p : pairs) {
            // Only values are URL-encoded; names are written as they are.
            body.append(body.length() > 0 ? "&" : "").append(p.getName()).append('=')
                    .append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(ApiClient.apiHost + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // A status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bytes);
        }
        return bytes.toString("UTF-8");
    }
}
