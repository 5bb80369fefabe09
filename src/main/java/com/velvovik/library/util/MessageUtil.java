/*
 * Gives the app its toasts, progress dialogs and confirmation dialogs through static methods. Most
 * toast overloads funnel into showToast and then the private show, which drops empty text and, off
 * the main thread, posts a ToastRunnable to a main-looper Handler. Every progress dialog is built
 * by createProgress. It first dismisses the dialog held in the shared static progressDialog field,
 * then stores the new one, so dismissDialog always acts on the one created last. The confirmation
 * dialogs are built with AlertDialogBuilder, with their OK actions held in small ButtonCallback
 * classes.
 */
package com.velvovik.library.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velvovik.cloud.api.UiCallback;
import com.velvovik.library.AppContext;
import com.velvovik.library.R;
import com.velvovik.library.callback.SimpleCallback;
import com.velvovik.library.dialog.AlertDialogBuilder;

/**
 * 提示信息工具类: toasts (from any thread) and the app's common dialogs. One progress dialog at a
 * time; a new one replaces the one showing.
 */
public final class MessageUtil {

    /**
     * Bound to the main looper, so a ToastRunnable posted from a worker thread runs on the UI
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The dialog created most recently by createProgress. Shared static state, replaced there and
     * cleared by dismissDialog.
     */
    private static Dialog progressDialog;

    // ---------------------------------------------------------------- toasts

    public static void showToast(int resId) {
        // Uses the application-wide context from AppContext, so these overloads need none from the
        // caller.
        showToast(AppContext.getContext(), resId);
    }

    public static void showToast(String message) {
        showToast(AppContext.getContext(), message);
    }

    public static void showToast(Context context, int resId) {
        // Resolves the string id first; if the resource resolves to empty text, nothing is shown,
        // because show returns early.
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * This overload and the following showMessage, showTip, showToastRes, showToastText, showMsg
     * and showErrorMsg overloads forward unchanged to showToast. The three-argument showMessage
     * further down shows a progress dialog instead.
     */
    public static void showMessage(int resId) {
        showToast(resId);
    }

    public static void showMessage(String message) {
        showToast(message);
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showTip(int resId) {
        showToast(resId);
    }

    public static void showTip(String message) {
        showToast(message);
    }

    public static void showTip(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    public static void showToastText(String message) {
        showToast(message);
    }

    public static void showMsg(int resId) {
        showToast(resId);
    }

    public static void showErrorMsg(int resId) {
        showToast(resId);
    }

    public static void showLongToast(String message) {
        // Takes the same path as showToast, but with the long duration.
        show(AppContext.getContext(), message, Toast.LENGTH_LONG);
    }

    /**
     * Off the main thread the toast is posted to it. Empty text shows nothing.
     */
    private static void show(Context context, String message, int duration) {
        // Null and "" both return here, so callers may pass text they have not checked.
        if (message == null || message.length() == 0) {
            return;
        }
        // Compares the calling thread's looper with the main one. A worker thread without a looper
        // gets null here and so takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.getApplicationContext(), message, duration).show();
        } else {
            // ToastRunnable carries the application context, text and duration to the main thread.
            handler.post(new ToastRunnable(context.getApplicationContext(), message, duration));
        }
    }

    // ---------------------------------------------------------------- errors

    /**
     * Error code 1 of a request: no network.
     */
    public static void showError() {
        // Uses the same string as showNetError; showRequestError and showErrorToast forward here.
        showToast(R.string.tip_net_is_not_available);
    }

    public static void showRequestError() {
        showError();
    }

    public static void showErrorToast() {
        showError();
    }

    /**
     * Shows the given text instead of the network string; null or empty text shows nothing.
     */
    public static void showError(String message) {
        showToast(message);
    }

    public static void showNetError() {
        showToast(R.string.tip_net_is_not_available);
    }

    public static void showNetworkUnavailable() {
        showNetError();
    }

    /**
     * "No permission to &lt;action&gt;".
     */
    public static void showNoPermission(String action) {
        Context context = AppContext.getContext();
        // The action text is filled into the format string resource before showing it; the four
        // methods below forward here.
        showToast(context, context.getString(R.string.tip_no_permission_format, action));
    }

    public static void showNoPermissionToast(String action) {
        showNoPermission(action);
    }

    public static void showPermissionDenied(String action) {
        showNoPermission(action);
    }

    public static void showPermissionTip(String action) {
        showNoPermission(action);
    }

    public static void showActionDenied(String action) {
        showNoPermission(action);
    }

    // ---------------------------------------------------------------- progress dialog

    /**
     * Back cancels the dialog and the task (which may be null).
     */
    public static void showProgressDialog(Context context, String message, AsyncTask task) {
        // Cancelable is forced to true, so that Back can fire the cancel listener and stop the
        // task.
        Dialog dialog = createProgress(context, message, true);
        // TaskCancelListener itself skips a null task, so a dialog with no task can still be
        // cancelled.
        dialog.setOnCancelListener(new TaskCancelListener(task));
        dialog.show();
    }

    public static void showLoading(Context context, String message, AsyncTask task) {
        showProgressDialog(context, message, task);
    }

    public static void showLoadingDialog(Context context, String message, AsyncTask task) {
        showProgressDialog(context, message, task);
    }

    public static void showDialog(Context context, String message, AsyncTask task) {
        showProgressDialog(context, message, task);
    }

    /**
     * No cancel listener is set here: when cancelable, Back only closes the dialog.
     */
    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        createProgress(context, message, cancelable).show();
    }

    public static void showProgress(Context context, String message, boolean cancelable) {
        showProgressDialog(context, message, cancelable);
    }

    /**
     * Unlike the other showMessage overloads, this one shows a progress dialog, not a toast.
     */
    public static void showMessage(Context context, String message, boolean cancelable) {
        showProgressDialog(context, message, cancelable);
    }

    public static void showLoadingWithKeyListener(Context context, String message,
                                                  DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        Dialog dialog = createProgress(context, message, cancelable);
        // The key listener sees key events before the dialog handles them, so a caller can consume
        // Back by returning true.
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    private static Dialog createProgress(Context context, String message, boolean cancelable) {
        // Dismissing the previous dialog first keeps a dialog from staying on screen after the
        // field no longer refers to it.
        dismissDialog(context);
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        // Touches outside the dialog never close it, even when it is cancelable.
        dialog.setCanceledOnTouchOutside(false);
        // Stored before show() is called, so dismissDialog can reach it. Until the caller shows
        // it, isShowing is false.
        progressDialog = dialog;
        return dialog;
    }

    public static void dismissDialog(Context context) {
        // The isShowing check skips a dialog that is already dismissed or was never shown. The
        // field is cleared in either case.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void dismissLoading(Context context) {
        dismissDialog(context);
    }

    public static void dismissLoadingDialog(Context context) {
        dismissDialog(context);
    }

    public static void dismissProgress(Context context) {
        dismissDialog(context);
    }

    public static void dismissProgressDialog(Context context) {
        dismissDialog(context);
    }

    // ---------------------------------------------------------------- dialogs

    /**
     * A message with an OK button.
     */
    public static void showMessageDialog(Context context, String message) {
        // The OK button is given no callback.
        AlertDialogBuilder.create(context).setTitle(context.getString(R.string.tip)).setMessage(message)
                .setPositiveButton(null).build().show();
    }

    /**
     * Asks before logging out; OK logs out and opens the start screen.
     */
    public static void showLogoutDialog(Context context) {
        // LogoutButtonCallback calls DensityUtil.logout(context, false); the negative button gets
        // no callback.
        AlertDialogBuilder.create(context).setTitle(context.getString(R.string.tip))
                .setMessage(context.getString(R.string.tip_sure_to_logout))
                .setPositiveButton(new LogoutButtonCallback(context)).setNegativeButton(null).build().show();
    }

    /**
     * No external storage: OK closes the screen.
     */
    public static void showNoStorageDialog(Context context) {
        // With setCancelable(false), the OK button is the way out. FinishButtonCallback finishes
        // the context only when it is an Activity.
        AlertDialogBuilder.create(context).setTitle(context.getString(R.string.tip))
                .setMessage(context.getString(R.string.tip_no_storage)).setCancelable(false)
                .setPositiveButton(new FinishButtonCallback(context)).build().show();
    }

    /**
     * Asks before deleting the cached files; onCleared runs after they are gone.
     */
    public static void showClearCacheDialog(Context context, SimpleCallback onCleared) {
        AlertDialogBuilder.create(context).setTitle(context.getString(R.string.clear_cache))
                .setMessage(context.getString(R.string.tip_sure_to_clear_cache))
                .setPositiveButton(new ClearCacheButtonCallback(onCleared)).setNegativeButton(null).build().show();
    }

    /**
     * A file of that name is already there: OK runs onOverwrite.
     */
    public static void showOverwriteDialog(Context context, SimpleCallback onOverwrite, boolean cancelable) {
        // DoneButtonCallback calls onOverwrite.onDone on OK, and does nothing there for a null
        // callback.
        AlertDialogBuilder.create(context).setTitle(context.getString(R.string.tip))
                .setMessage(context.getString(R.string.tip_file_exist_overwrite)).setCancelable(cancelable)
                .setPositiveButton(new DoneButtonCallback(onOverwrite)).setNegativeButton(null).build().show();
    }

    /**
     * Another account asked to log in: offers to log out so that it can.
     */
    public static void promptReLogin(Context context) {
        // The work is done by UiCallback.onFinish with this context.
        new UiCallback().onFinish(context);
    }
}
