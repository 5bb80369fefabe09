/*
 * Shows a page's JavaScript alert and confirm calls as the app's own dialogs, titled with the app
 * name, and copies load progress onto a ProgressBar. The dialogs are built non-cancelable, leaving
 * their buttons to answer the page's call: OK confirms, and the negative button of a confirm
 * dialog cancels. Returning true tells WebView that this client handles the dialog, so WebView
 * does not show its default one.
 */
package com.velvovik.library.web;

import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velvovik.library.StringRes;
import com.velvovik.library.dialog.AlertDialogBuilder;

final class ProgressWebChromeClient extends WebChromeClient {

	final Context context;
	final ProgressBar progressBar;

	ProgressWebChromeClient(Context context, ProgressBar bar) {
		this.context = context;
		progressBar = bar;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		AlertDialogBuilder builder = AlertDialogBuilder.create(context);
		builder.setTitle(context.getString(StringRes.app_name)).setMessage(message).setPositiveButton(new AlertOkListener(this, result)).setCancelable(false);

		builder.build().show();

		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		AlertDialogBuilder builder = AlertDialogBuilder.create(context);
		builder.setTitle(context.getString(StringRes.app_name)).setMessage(message).setPositiveButton(new ConfirmOkListener(this, result))
				.setNegativeButton(new ConfirmCancelListener(this, result)).setCancelable(false);

		builder.build().show();

		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// newProgress runs from 0 to 100, which matches the default ProgressBar maximum.
		progressBar.setProgress(newProgress);
	}
}
