/*
 * Shows the webview_progressbar view when a page starts loading and hides it with GONE when
 * loading finishes. It keeps link navigation inside the WebView and stops loading on an SSL error.
 * Other load errors fall through to the default WebViewClient behavior.
 */
package com.velvovik.library.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvovik.library.IdRes;

final class ProgressWebViewClient extends WebViewClient {

	final View progressContainer;
	final WebView webView;

	ProgressWebViewClient(View progressContainer, WebView webView) {
		this.progressContainer = progressContainer;
		this.webView = webView;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		// Looked up in the container view passed to the constructor; WebViewFactory passes the
		// inflated root layout.
		View v = progressContainer.findViewById(IdRes.webview_progressbar);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Here the lookup runs through the WebView's own descendants, and nothing is shown when no
		// view with that id is found.
		View v = (view.findViewById(IdRes.webview_progressbar));
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}

		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// cancel() aborts the load instead of going on past the certificate error.
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// false lets the WebView load the URL itself instead of handing it to another app.
		return false;
	}
}
