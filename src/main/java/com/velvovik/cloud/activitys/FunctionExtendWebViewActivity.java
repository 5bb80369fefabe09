/*
 * Hosts in-app web pages in a WebView and lets the page scripts trigger native actions. The static
 * launchers build an intent holding a page type plus URL, title or key extras. onCreate sets slide
 * animations for page type 7, then initActionBar builds the WebView, and releaseLoaders reads the
 * page type to choose a path, a title and whether to load through a signed URL. Script messages
 * arrive in onMessage, which may start an async login whose outcome comes back through onResult.
 * Back and home presses step through WebView history for some page types before finishing.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.authenticator.AuthenticatorActivity;
import com.velvovik.library.AppConfig;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.OAuthData;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.web.JsMessageListener;
import com.velvovik.library.web.WebViewFactory;
import com.velvovik.yunku.cywp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the login callback target (ApiCallback) and the script message sink
 * (JsMessageListener) for the WebView it creates.
 */
public class FunctionExtendWebViewActivity extends BaseActivity implements ApiCallback, JsMessageListener {

    /**
     * Assigned in initActionBar; releaseLoaders, loadSsoUrl and the key handlers all dereference
     * it, so initActionBar must run first.
     */
    private WebView webView;
    ProgressBar progressBar;
    /**
     * Pending file-chooser callback; onActivityResult for request code 1 delivers the picked Uri,
     * or null, and then clears it so it fires only once.
     */
    protected ValueCallback<Uri> uploadCallback;

    /**
     * slideKey comes from the launching intent only for page type 7 and is forwarded to nested
     * slides and to key-based login; username and password hold the last script login request so
     * onResult can pass them on.
     */
    private String slideKey, username, password;
    /**
     * Holds -1 when the launching intent carries no page type.
     */
    int pageType;

    /**
     * Filled from the "value" extra for page types 1 and 4 only; stays null otherwise.
     */
    String extraValue = null;

    /**
     * Handle of the running login request, given to the progress dialog; showLoginProgress shows
     * nothing while it is null.
     */
    private AsyncTask loginTask;

    public static void startSlide(Context context, String title, String url, String key) {
        context.startActivity(slideIntent(context, title, url, key));
    }

    /**
     * Starts for a result with request code 1, so a successful password login (tag 1 in onResult)
     * can hand credentials back to the caller.
     */
    public static void open(Activity activity, String title, String url, String key) {
        activity.startActivityForResult(slideIntent(activity, title, url, key), 1);
    }

    /**
     * Builds the page-type-7 intent shared by startSlide and open, carrying the URL, title and key
     * that releaseLoaders reads back.
     */
    private static Intent slideIntent(Context context, String title, String url, String key) {
        Intent intent = new Intent(context, FunctionExtendWebViewActivity.class);

        intent.putExtra("", 7);
        intent.putExtra("slide_url", url);
        intent.putExtra("slide_title", title);
        intent.putExtra("slide_key", key);

        return intent;
    }

    /**
     * Page type 8: the flag decides whether releaseLoaders loads the URL directly or through
     * loadSsoUrl.
     */
    public static void startUrl(Context context, boolean isNeedVisitSso, String url) {
        Intent intent = new Intent(context, FunctionExtendWebViewActivity.class);

        intent.putExtra("", 8);
        intent.putExtra("need_visit_sso", isNeedVisitSso);
        intent.putExtra("url", url);

        context.startActivity(intent);
    }

    /**
     * Signs the URL with a random key in 0..65534 and the current timestamp. An empty result means
     * signing failed: a toast is shown when the network is up, and otherwise the content is
     * replaced by the retry view.
     */
    private void loadSsoUrl(String url) {
        int randkey = new Random().nextInt(65535);
        long uts = DensityUtil.currentTimestamp();
        String ssoUrl = CloudClient.getInstance().buildSignedUrl(url, randkey, uts);

        if (!ssoUrl.equals("")) {
            webView.loadUrl(ssoUrl);
            DebugLog.logTrace("FunctionExtendWebViewActivity", "ssourl:" + ssoUrl);
        } else {
            if (DensityUtil.isNetworkAvailable()) {
                MessageUtil.showToast(com.velvovik.yunku.cywp.R.string.tip_access_userinfo_exception);
            } else {
                showRetryView();
            }
        }
    }

    /**
     * Gives both WebView clients this activity, inflates the WebView layout through the factory,
     * and looks up the progress bar and WebView in the returned root rather than in the activity.
     */
    final void initActionBar() {
        getSupportActionBar().show();

        FunctionWebChromeClient chromeClient = new FunctionWebChromeClient(this);
        FunctionWebViewClient webViewClient = new FunctionWebViewClient(this);

        View root = WebViewFactory.createWebView(this, this, chromeClient, webViewClient);
        setContentView(root);

        progressBar = (ProgressBar) root.findViewById(R.id.webview_progressbar);
        webView = (WebView) root.findViewById(R.id.webview);
    }

    /**
     * Page types 8 and below use a fixed relative path or a URL supplied in the intent; types
     * above 8 read their URL from "value". A missing type reads as -1, matches no case, and sends
     * the empty path to loadSsoUrl.
     */
    final void releaseLoaders() {
        Intent intent = getIntent();
        pageType = intent.getIntExtra("", -1);
        // the page type is held under "", the page's string (a file path, a scanned URL) under "value"

        if (pageType <= 8) {
            String url = "";

            switch (pageType) {
                case 5:
                    url = "/storage/mobile_notice";
                    setTitle(com.velvovik.yunku.cywp.R.string.webview_notice);
                    break;
                case 0:
                    url = "/qr/mobile_show_myqr";
                    setTitle(com.velvovik.yunku.cywp.R.string.webview_my_qr);
                    break;
                case 1:
                    url = "/qr/mobile_showshareqr";
                    extraValue = intent.getStringExtra("value");
                    setTitle(com.velvovik.yunku.cywp.R.string.webview_share_qr);
                    break;
                case 4:
                    url = "/storage/mobile_discuss";
                    extraValue = intent.getStringExtra("value");

                    setTitle(com.velvovik.yunku.cywp.R.string.webview_discuss);
                    break;
                case 3:
                    url = "/account/mobile_find_password";
                    setTitle(com.velvovik.yunku.cywp.R.string.find_password);
                    break;
                case 7:
                    url = intent.getStringExtra("slide_url");
                    String title = intent.getStringExtra("slide_title");
                    slideKey = intent.getStringExtra("slide_key");

                    setTitle(title);
                    break;
                case 8:
                    setTitle(com.velvovik.yunku.cywp.R.string.app_name);
                    break;
            }

            // Type 8 loads its own "url" extra, type 7 loads the slide URL as given, and every
            // other type up to 8 (0, 1, 3, 4, 5) goes through signing with its relative path.
            if (pageType == 8) {
                String url2 = intent.getStringExtra("url");

                boolean needVisitSso = intent.getBooleanExtra("need_visit_sso", false);
                if (!needVisitSso) {
                    webView.loadUrl(url2);
                } else {
                    loadSsoUrl(url2);
                }
            } else if (pageType == 7) {
                webView.loadUrl(url);
            } else {
                loadSsoUrl(url);
            }
        } else {
            // Only type 9 is handled here; any other type above 8 leaves the page empty with the
            // default title.
            String url = intent.getStringExtra("value");

            switch (pageType) {
                case 9:
                    setTitle(com.velvovik.yunku.cywp.R.string.velvovik_scan);

                    // only pages on the primary domain are opened
                    if (URLUtil.isValidUrl(url)) {
                        try {
                            URL netURL = new URL(url);

                            // A malformed URL or a host outside the primary domain leaves the
                            // WebView unloaded, but the visit is still logged below.
                            if (isPrimaryDomainHost(netURL.getHost())) {
                                webView.loadUrl(url);
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }

                    DebugLog.logTrace("FunctionExtendWebViewActivity", "visit:" + url);
                    break;
            }
        }
    }

    /**
     * With domain ".example.com", "a.example.com" and "example.com" both match. With
     * "example.com", the same two hosts match, but "badexample.com" does not, because a dot must
     * come before the suffix. A null host or null configured domain always rejects.
     */
    private static boolean isPrimaryDomainHost(String host) {
        String domain = AppConfig.primaryDomain;
        if (host == null || domain == null) {
            return false;
        }
        if (domain.startsWith(".")) {
            return host.endsWith(domain) || host.equals(domain.substring(1));
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Replaces the whole content view, so the webView field still refers to the detached WebView
     * until it is rebuilt.
     */
    final void showOutOfNetworkView() {
        setContentView(com.velvovik.yunku.cywp.R.layout.out_of_network_view);

        ((Button) findViewById(com.velvovik.yunku.cywp.R.id.retry_btn)).setOnClickListener(new WebViewReloadClickListener(this));
    }

    /**
     * Used by loadSsoUrl when signing fails offline; the retry button gets a
     * WebViewRetryClickListener bound to this activity.
     */
    final void showRetryView() {
        setContentView(com.velvovik.yunku.cywp.R.layout.retry_view);

        ((Button) findViewById(com.velvovik.yunku.cywp.R.id.webview_retry_btn)).setOnClickListener(new WebViewRetryClickListener(this));
    }



    /**
     * The task is passed to the dialog alongside the message, which is why the dialog is only
     * shown once a task exists.
     */
    private void showLoginProgress() {
        if (loginTask != null)
            MessageUtil.showProgressDialog(this, getString(com.velvovik.yunku.cywp.R.string.tip_is_logining), loginTask);
    }

    private void hideProgress() {
        MessageUtil.dismissDialog(this);
    }


    /**
     * The dialog is dismissed before anything else, so it closes on every outcome. Status 1 counts
     * as failure and only toasts. For tag 1 (which returns the password set by gLogin), code 200
     * sets RESULT_OK with the credentials and finishes.
     */
    @Override
    public void onResult(int tag, Object object, int status) {
        DebugLog.logTrace("", "onReceivedData:" + tag);
        hideProgress();

        if (status == 1) {
            MessageUtil.showErrorToast();
            return;
        }

        if (tag == 1) {
            if (object != null) {
                OAuthData response = (OAuthData) object;

                if (response.getCode() == 200) {
                    Intent intent = new Intent();
                    intent.putExtra("key_username", username);
                    intent.putExtra("key_password", password);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    MessageUtil.showMessage(this, getString(com.velvovik.yunku.cywp.R.string.tip_login_failed) + response.getErrorMessage());
                }
            } else {
                MessageUtil.showMessage(this, getString(com.velvovik.yunku.cywp.R.string.tip_connect_server_failed));
            }
        } else if (tag == 51) {
            if (object != null) {
                OAuthData response = (OAuthData) object;

                if (response.getCode() == 200) {
                    Intent intent = new Intent(this, AuthenticatorActivity.class);
                    intent.putExtra("key_username", username);
                    intent.putExtra("slide_key", slideKey);
                    intent.putExtra("register_login", true);
                    intent.putExtra("is_othermethod_login", true);
                    intent.putExtra("authtokenType", "");
                    startActivity(intent);
                    finish();
                } else {
                    MessageUtil.showMessage(this, getString(com.velvovik.yunku.cywp.R.string.tip_other_method_login_failed) + response.getErrorMessage());
                }
            } else {
                MessageUtil.showMessage(this, getString(com.velvovik.yunku.cywp.R.string.tip_connect_server_failed));
            }
        }
    }

    /**
     * Expects a JSON object whose "method" selects the action. optString yields an empty string
     * for a missing field, so absent or unknown methods do nothing, and malformed JSON is only
     * printed.
     */
    @Override
    public void onMessage(String message) {
        try {
            DebugLog.logTrace("FunctionExtendWebViewActivity", message);

            JSONObject jsObj = new JSONObject(message);
            String method = jsObj.optString("method");

            if (method.equals("subscribe")) {

                // Closes the page with a hold and fade-out exit instead of the slide transition.
                setTransitionAnim(0, 0, com.velvovik.yunku.cywp.R.anim.hold, com.velvovik.yunku.cywp.R.anim.fade_out);
                finish();
            } else if (method.equals("gAlert")) {
                MessageUtil.showMessage(this, jsObj.optString("message"));
            } else if (method.equals("gLogin")) {
                // Credentials are stored before the request starts so onResult can return them on
                // success.
                username = jsObj.optString("username");
                password = jsObj.optString("password");

                loginTask = CloudClient.getInstance().loadUserAsync(username, password, this);
                showLoginProgress();

            } else if (method.equals("gLoginByKey")) {
                username = jsObj.optString("username");

                if (TextUtils.isEmpty(username))
                    username = getString(com.velvovik.yunku.cywp.R.string.other_method_account);

                // Uses the key from the launching intent, which is null unless this is page type
                // 7.
                loginTask = CloudClient.getInstance().checkOAuthAsync(slideKey, this);
                showLoginProgress();
            } else if (method.equals("gPlay")) {
                String url = jsObj.optString("url");

                DensityUtil.playUrl(this, url);
            } else if (method.equals("gSlideWindow")) {
                String url = jsObj.optString("url");;

                url = (url.startsWith("http")) ? url : "http://" + AppConfig.host + url;
                String title = jsObj.optString("title");

                // The new slide inherits this page's key, so key login still works further down a
                // chain of slides.
                startSlide(this, title, url, slideKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (null == uploadCallback) return;
                // Cancelling, or returning no data, passes null so the page's pending upload is
                // released rather than left waiting.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // The slide animation is set before super.onCreate, and only for page type 7.
        if (intent.getIntExtra("", -1) == 7) {
            setTransitionAnim(com.velvovik.yunku.cywp.R.anim.gk_push_left_in, com.velvovik.yunku.cywp.R.anim.gk_push_left_out, com.velvovik.yunku.cywp.R.anim.gk_push_right_in, com.velvovik.yunku.cywp.R.anim.gk_push_right_out);
        }

        super.onCreate(savedInstanceState);
        // initActionBar must precede releaseLoaders because loading needs the WebView it creates.
        initActionBar();
        releaseLoaders();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on a discussion page (type 4) with history calls finish when the URL has no '#' or
        // ends with '#', still calls goBack, and consumes the event. Otherwise back just finishes,
        // and other keys go to the superclass.
        if ((KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction())) {
            switch (pageType) {
                case 4:
                    if (webView.canGoBack()) {
                        if (!webView.getUrl().contains("#") || webView.getUrl().endsWith("#")) {
                            finish();
                        }

                        webView.goBack();
                        return true;
                    }
                    break;
            }

            finish();

            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.btn_return_to_client:
                finish();
                break;
            // Type 4 mirrors the back-key rule. When type 4 has no history, it falls through to
            // the type-8 check and then to finish. Type 8 steps back while history exists. Every
            // path returns false.
            case android.R.id.home:
                switch (pageType) {
                    case 4:
                        if (webView.canGoBack()) {
                            if (!webView.getUrl().contains("#") || webView.getUrl().endsWith("#")) {
                                finish();
                            }

                            webView.goBack();
                            break;
                        }
                    case 8:
                        if(webView.canGoBack()) {
                            webView.goBack();
                            break;
                        }
                    default:
                        finish();
                }
                break;
        }
        return false;
    }
}
