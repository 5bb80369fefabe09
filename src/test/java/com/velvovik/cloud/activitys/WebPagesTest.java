/*
 * Tests of FunctionExtendWebViewActivity, opened with an int extra under the empty key that
 * selects the page type and an optional "value" extra. loaded() reads the last URL handed to the
 * WebView, and get() and body() make that request by hand with redirects turned off. browse()
 * turns a failed connection into onReceivedError so the page's error handling runs. signIn()
 * creates the stub account and logs in synchronously, and pages that need a session are opened
 * after it.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.ApiClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.IdRes;
import com.velvovik.library.web.JsBridge;
import com.velvovik.yunku.cywp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 54 and 55: feature pages opened through the stub's SSO redirect, their error/retry pages, the
 * JS dialogs and bridge, and a scanned link. Robolectric's WebView loads nothing, so the test plays the
 * browser: it requests the URL the page was given and reports back to the page's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Job 54: notices (type 5) and a file's discussion (type 4) open signed in through /account/sso. */
    @Test
    public void ssoPages() throws Exception {
        signIn();
        // h is the stub's base URL, and every expected page URL is built from it.
        String h = "http://" + stub.address;
        FunctionExtendWebViewActivity page = open(new Intent().putExtra("", 5));
        assertEquals(page.getString(R.string.webview_notice), page.getTitle().toString());
        // The page first loads /account/sso with the target path URL-encoded and the current token
        // appended.
        String sso = loaded(page);
        assertTrue(sso, sso.startsWith(h + "/account/sso?url=%2Fstorage%2Fmobile_notice&token="));
        // Redirects are not followed, so the 302 and its Location header can be checked; the
        // session cookie it sets signs in the follow-up request.
        HttpURLConnection redirect = get(sso, null);
        assertEquals(302, redirect.getResponseCode());
        assertEquals(h + "/storage/mobile_notice", redirect.getHeaderField("Location"));
        assertTrue(body(get(h + "/storage/mobile_notice", cookie(redirect))).contains("No notices for alice"));

        // the discussion of a file: the first navigation carries the file's path, later ones don't
        page = open(new Intent().putExtra("", 4).putExtra("value", "reports/q1.txt"));
        assertEquals(page.getString(R.string.webview_discuss), page.getTitle().toString());
        redirect = get(loaded(page), null);
        WebView web = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Given the redirect target, the client loads the discussion URL itself with the file's
        // path appended, and returning true keeps the WebView from loading the plain target.
        assertTrue(client.shouldOverrideUrlLoading(web, redirect.getHeaderField("Location")));
        String discuss = h + "/storage/mobile_discuss?fullpath=reports%2Fq1.txt";
        assertEquals(discuss, loaded(page));
        assertTrue(body(get(discuss, cookie(redirect))).contains("reports/q1.txt"));
        // After this later override, the last loaded URL is still the first discussion URL.
        client.shouldOverrideUrlLoading(web, h + "/storage/mobile_discuss#topic");
        assertEquals(discuss, loaded(page));
    }

    /** Job 54: no session, a server that can't be reached (retry page), and the web login's reload page. */
    @Test
    public void errorAndRetryPages() throws Exception {
        // release() drops the session, so page type 0 loads nothing and shows the user-info toast
        // instead.
        ApiClient.release();
        FunctionExtendWebViewActivity page = open(new Intent().putExtra("", 0));
        assertNull(loaded(page));
        assertEquals(page.getString(R.string.tip_access_userinfo_exception), ShadowToast.getTextOfLatestToast());

        signIn();
        page = open(new Intent().putExtra("", 0));
        // With the server stopped, browse reports a connect error and the WebView is no longer
        // found in the layout.
        stub.server.stop();
        browse(page);
        assertNull(page.findViewById(R.id.webview));
        // After the retry the WebView is back and loads the SSO URL again; the server restarted on
        // the same port, parsed from stub.address, answers it with 302.
        page.findViewById(R.id.webview_retry_btn).performClick();
        stub.server.start(Integer.parseInt(stub.address.split(":")[1]));
        assertEquals(302, get(loaded(page), null).getResponseCode());

        // page type 7 (web login) gets the out-of-network page; its button loads the page again
        FunctionExtendWebViewActivity.startSlide(page, "Sign in", AppConfig.otherLoginUrl, "k");
        // startSlide only records a started intent on page, so the test builds the new page from
        // that intent.
        page = open(shadowOf(page).getNextStartedActivity());
        stub.server.stop();
        browse(page);
        assertNull(page.findViewById(R.id.webview));
        // This page has its own retry button id; pressing it loads the login URL directly, not
        // through SSO.
        page.findViewById(R.id.retry_btn).performClick();
        assertEquals(AppConfig.otherLoginUrl, loaded(page));
    }

    /** Job 54: a plain page (type 8, the register screen's terms): JS alert/confirm dialogs, the bridge. */
    @Test
    public void jsDialogsAndBridge() {
        RegisterActvity register = Robolectric.buildActivity(RegisterActvity.class).setup().get();
        // The register screen's agreement link opens a page that loads the English terms URL
        // directly.
        register.findViewById(R.id.register_agreement_tv).performClick();
        FunctionExtendWebViewActivity page = open(shadowOf(register).getNextStartedActivity());
        assertEquals(AppConfig.agreementEnUrl, loaded(page));
        WebView web = page.findViewById(R.id.webview);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        // An empty receiver is passed; the outcome is read from the JsResult itself through
        // getResult and its shadow.
        JsResult alert = new JsResult(r -> { });
        // onJsAlert returning true means the page shows its own dialog in place of the WebView's
        // default one.
        assertTrue(chrome.onJsAlert(web, AppConfig.agreementEnUrl, "Saved", alert));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is the first child of the dialog's content container.
        TextView message = (TextView) ((ViewGroup) dialog.findViewById(IdRes.alert_dialog_content_ll)).getChildAt(0);
        assertEquals("Saved", message.getText().toString());
        dialog.findViewById(IdRes.alert_dialog_ok).performClick();
        // OK on the alert confirms the JsResult, so getResult is true.
        assertTrue(alert.getResult());

        JsResult confirm = new JsResult(r -> { });
        chrome.onJsConfirm(web, AppConfig.agreementEnUrl, "Delete?", confirm);
        ShadowDialog.getLatestDialog().findViewById(IdRes.alert_dialog_cancel).performClick();
        // Cancel on the confirm dialog must cancel the JsResult rather than confirm it.
        assertTrue(shadowOf(confirm).wasCancelled());

        // The bridge is registered under the JavaScript name "Android"; send takes a JSON string
        // whose method field selects the action.
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("Android");
        bridge.send("{\"method\":\"gAlert\",\"message\":\"Hello\"}");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // gSlideWindow starts a type 7 page whose slide_url is the relative url made absolute,
        // which the test expects to equal AppConfig.agreementEnUrl.
        bridge.send("{\"method\":\"gSlideWindow\",\"url\":\"/agreement?lang=en\",\"title\":\"Terms\"}");
        Intent slide = shadowOf(page).getNextStartedActivity();
        assertEquals(7, slide.getIntExtra("", -1));
        assertEquals(AppConfig.agreementEnUrl, slide.getStringExtra("slide_url"));
        bridge.send("{\"method\":\"subscribe\"}");
        // The subscribe method finishes the page.
        assertTrue(page.isFinishing());
    }

    /** Job 55: a scanned link opens only when its host is the app's own domain. */
    @Test
    public void scannedLink() throws Exception {
        // Type 9 takes the scanned link from "value", and a link on the app's own domain is loaded
        // unchanged.
        FunctionExtendWebViewActivity page = open(new Intent().putExtra("", 9).putExtra("value", AppConfig.agreementEnUrl));
        assertEquals(page.getString(R.string.velvovik_scan), page.getTitle().toString());
        assertEquals(AppConfig.agreementEnUrl, loaded(page));
        assertTrue(body(get(loaded(page), null)).contains("Terms of service"));

        page = open(new Intent().putExtra("", 9).putExtra("value", "http://example.org/agreement"));
        assertNull(loaded(page));
    }

    /**
     * Creates alice on the stub and logs in synchronously, so a token is in place before the next
     * page opens.
     */
    private void signIn() {
        stub.server.createAccount("alice", "alice@example.com", "secret");
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
    }

    private static FunctionExtendWebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(FunctionExtendWebViewActivity.class, intent).setup().get();
    }

    private static String loaded(FunctionExtendWebViewActivity page) {
        // Gives the shadow's last loaded URL, or null when nothing was loaded; the cast makes
        // shadowOf pick its WebView overload.
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** What the WebView does with the URL it was given; a failed connection is reported to its client. */
    private static void browse(FunctionExtendWebViewActivity page) {
        WebView web = page.findViewById(R.id.webview);
        String url = loaded(page);
        // getResponseCode opens the connection; only an IOException is reported, so any HTTP
        // status counts as a load.
        try {
            get(url, null).getResponseCode();
        } catch (IOException e) {
            shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
        }
    }

    private static HttpURLConnection get(String url, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are left to the test so that a 302 and its headers stay visible.
        c.setInstanceFollowRedirects(false);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // The connection is returned unopened and connects when the caller first reads its status,
        // headers or body.
        return c;
    }

    private static String cookie(HttpURLConnection c) {
        // Keeps only name=value from the first Set-Cookie header and drops attributes such as
        // path; if the response set no cookie, this throws a NullPointerException.
        return c.getHeaderField("Set-Cookie").split(";")[0];
    }

    private static String body(HttpURLConnection c) throws IOException {
        // Any status other than 200 fails here before the body is read.
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bytes);
        }
        // The body is decoded as UTF-8 for the contains checks.
        return bytes.toString("UTF-8");
    }
}
