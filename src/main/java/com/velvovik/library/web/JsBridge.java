/*
 * Object exposed to page scripts. WebViewFactory registers it as Android, so a page calls
 * Android.send(text) to pass text to the listener and Android.processHTML(html) to log it. Script
 * can call only methods marked @JavascriptInterface.
 */
package com.velvovik.library.web;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.velvovik.library.util.DebugLog;

public class JsBridge {
    private JsMessageListener callback;
    Context context;

    public JsBridge(Context context, JsMessageListener listener) {
        callback = listener;
        this.context = context;
    }

    @JavascriptInterface
    public void processHTML(final String html) {
        DebugLog.logTrace("BaseWebAtivity", html);
    }

    @JavascriptInterface
    public void send(String msg) {
        callback.onMessage(msg);
    }
}
