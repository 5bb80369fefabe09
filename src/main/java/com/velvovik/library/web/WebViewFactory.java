/*
 * Builds a WebView from the web_view layout with a download listener, a JsBridge named Android and
 * JavaScript enabled, and returns the layout's root view rather than the WebView. The two-argument
 * variant installs a plain WebChromeClient and WebViewClient, so no progress is shown. The
 * four-argument variant installs the progress clients in place of any client passed as null. Both
 * variants set a wide viewport with overview mode, so pages are laid out at their viewport width
 * and zoomed out to fit, and both replace the whole user agent with GK_ANDROID;<version
 * name>;Android.
 */
package com.velvovik.library.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velvovik.library.IdRes;
import com.velvovik.library.LayoutRes;
import com.velvovik.library.util.DensityUtil;

public class WebViewFactory {
    /**
     * The plain clients leave dialogs, progress and navigation at WebView defaults, and the
     * layout's progress bar is never touched in this method.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static View createWebView(Context context, JsMessageListener listener) {
        View rootView = LayoutInflater.from(context).inflate(LayoutRes.web_view, null);
        WebView webView = (WebView) rootView.findViewById(IdRes.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDownloadListener(new PlainDownloadListener(context));
        JsBridge jsBridge = new JsBridge(context, listener);
        // Pages reach the bridge as window.Android. Every page loaded in this WebView gets it,
        // because the registration is not tied to a URL.
        webView.addJavascriptInterface(jsBridge, "Android");

        WebChromeClient chromeClient = new WebChromeClient();
        webView.setWebChromeClient(chromeClient);

        WebViewClient webViewClient = new WebViewClient();
        webView.setWebViewClient(webViewClient);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUserAgentString(String.format("GK_ANDROID;%s;Android", DensityUtil.getVersionName(context)));
        webSettings.setJavaScriptEnabled(true);

        return rootView;
    }

    /**
     * 未传入客户端时使用带进度条的默认客户端
     */
    public static View createWebView(Context context, JsMessageListener listener, WebChromeClient webChromeClient, WebViewClient webViewClient) {
        View rootView = LayoutInflater.from(context).inflate(LayoutRes.web_view, null);
        android.webkit.WebView webView = (android.webkit.WebView) rootView.findViewById(IdRes.webview);
        webView.setScrollBarStyle(android.webkit.WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDownloadListener(new PlainDownloadListener(context));
        JsBridge jsBridge = new JsBridge(context, listener);
        webView.addJavascriptInterface(jsBridge, "Android");

        // This is the bar the ProgressWebChromeClient drives; ProgressWebViewClient gets the root
        // view instead and finds the bar by id itself.
        ProgressBar bar = (ProgressBar) rootView.findViewById(IdRes.webview_progressbar);
        // A caller's own WebChromeClient leaves the bar's progress unchanged and takes over the
        // JavaScript dialogs.
        if (webChromeClient==null) {
           webView.setWebChromeClient(new ProgressWebChromeClient(context, bar));
        }else {
            webView.setWebChromeClient(webChromeClient);
        }

        // A caller's own WebViewClient replaces the progress client, so the bar is then not shown
        // or hidden on page start and finish unless that client does it.
        if (webViewClient==null) {
            webView.setWebViewClient(new ProgressWebViewClient(rootView, webView));
        }else {
            webView.setWebViewClient(webViewClient);
        }

        android.webkit.WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUserAgentString(String.format("GK_ANDROID;%s;Android", DensityUtil.getVersionName(context)));
        webSettings.setJavaScriptEnabled(true);

        return rootView;
    }

}
