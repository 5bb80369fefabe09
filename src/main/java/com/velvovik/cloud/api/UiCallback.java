/*
 * Passes library notifications to the app's UI. Progress updates and plain messages are posted to
 * the application's Handler as a Message with what=2, and start notifications go to
 * GKApplication.notifyStart. onFinish shows a non-cancelable dialog whose confirm button logs the
 * user out and whose other button just closes it.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.Message;

import com.velvovik.cloud.GKApplication;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.settings.NotifyCallback;
import com.velvovik.yunku.cywp.R;

public class UiCallback implements NotifyCallback {
    @Override
    public void onProgress(int progress) {
        Message msg = new Message();
        msg.what = 2;
        if(GKApplication.getInstance()!=null){
            // The progress value is treated as a string resource id, so it must name an existing
            // string; nothing is posted when the application instance is null.
            msg.obj = GKApplication.getInstance().getString(progress);
            GKApplication.getInstance().getHandler().sendMessage(msg);
        }
    }

    @Override
    public void onStart(Context context) {
        GKApplication.notifyStart();
    }

    @Override
    public void onMessage(String message) {
        Message msg = new Message();
        msg.what = 2;
        if(GKApplication.getInstance()!=null){
            msg.obj = message;
            GKApplication.getInstance().getHandler().sendMessage(msg);
        }
    }

    @Override
    public void onFinish(final Context context) {
        AlertDialogBuilder builder = AlertDialogBuilder.create(context);
        builder.setTitle(context.getString(R.string.tip)).setMessage(context.getString(R.string
                .switch_login_description));

        builder.setCancelable(false);
        builder.getOkButton().setText(R.string.release);

        // The confirm button, labelled with R.string.release, starts logout through
        // LogoutConfirmListener.
        builder.setPositiveButton(new LogoutConfirmListener(this,context));
        builder.setNegativeButton(new DismissListener(this));
        builder.build().show();
    }
}
