/*
 * Replaces the WebView's JavaScript alert and confirm boxes with the app's AlertDialogBuilder
 * dialogs, titled with the app name, and forwards page-load progress to the progress bar of the
 * hosting FunctionExtendWebViewActivity. Each dialog button gets a listener built from this client
 * and the page's JsResult. setCancelable(false) keeps the dialog from being dismissed any way
 * other than through one of its buttons.
 */
package com.velvovik.cloud.activitys;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.yunku.cywp.R;

class FunctionWebChromeClient extends WebChromeClient {

    final FunctionExtendWebViewActivity activity;

    FunctionWebChromeClient(FunctionExtendWebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult jsResult) {

        AlertDialogBuilder builder = AlertDialogBuilder.create(activity);
        builder.setTitle(activity.getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton(new JsConfirmListener(this, jsResult))
                .setCancelable(false);

        builder.build().show();
        // Returning true tells the WebView the alert is handled here, so it shows no dialog of its
        // own.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {

        AlertDialogBuilder builder = AlertDialogBuilder.create(activity);
        builder.setTitle(activity.getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton(new JsAlertConfirmListener(this, result))
                .setNegativeButton(new JsCancelListener(this, result))
                .setCancelable(false);
        builder.build().show();
        // As with alerts, true suppresses the WebView's built-in confirm dialog.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        super.onProgressChanged(view, newProgress);
        // The activity's progressBar field may be null, and updates are simply dropped then.
        if (activity.progressBar != null) {
            activity.progressBar.setProgress(newProgress);
        }
    }
}
