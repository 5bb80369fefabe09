/*
 * Runs the page lifecycle of FunctionExtendWebViewActivity. It shows the R.id.webview_progressbar
 * view while a page loads and hides it when the load finishes, shows an error view when a load
 * fails, and cancels pages with SSL errors. It also rewrites or intercepts navigations. Its
 * behaviour depends on the activity fields pageType and extraValue, and it clears extraValue.
 */
package com.velvovik.cloud.activitys;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvovik.cloud.launch.SchemeUrlHandler;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.FileNameUtil;
import com.velvovik.yunku.cywp.R;

class FunctionWebViewClient extends WebViewClient {

    final FunctionExtendWebViewActivity activity;

    FunctionWebViewClient(FunctionExtendWebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        View progressBar = activity.findViewById(R.id.webview_progressbar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        View progressBar = activity.findViewById(R.id.webview_progressbar);
        if (progressBar != null) {
            // For pageType 7 the bar stays hidden throughout loading, and every other type shows
            // it.
            if (activity.pageType != 7) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        super.onReceivedError(view, errorCode, description, failingUrl);
        // The same pageType picks the error view: 7 shows the out-of-network view, and anything
        // else shows the retry view.
        if (activity.pageType == 7) {
            activity.showOutOfNetworkView();
        } else {
            activity.showRetryView();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // Cancelling the handler stops the load of any page with a certificate error instead of
        // proceeding.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // A pending extraValue is encoded with FileNameUtil.encodePath and appended as a fullpath
        // query to the next navigated URL. For example, /p becomes /p?fullpath= followed by the
        // encoded value. Nulling it afterwards means only that first navigation is rewritten.
        if (activity.extraValue != null) {
            view.loadUrl(url + "?fullpath=" + FileNameUtil.encodePath(activity.extraValue));
            DebugLog.logTrace("FunctionExtendWebViewActivity", "?fullpath=" + FileNameUtil.encodePath(activity.extraValue));
            activity.extraValue = null;
            return true;
        } else if (url.contains("ykp-cywp://")) {

            SchemeUrlHandler.getInstance().handleUrl(url);
            activity.finish();
            return true;
        }

        DebugLog.logTrace("FunctionExtendWebViewActivity", "loadUrl:" + url);
        // Returning false lets the WebView load the URL itself.
        return false;
    }
}
