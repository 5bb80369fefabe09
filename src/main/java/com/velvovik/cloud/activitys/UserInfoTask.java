/*
 * Runs an update check for the current account key on a worker thread and handles the reply on the
 * main thread. A null reply shows a connection-failure toast. Code 200 stores the reply as the
 * application's user info and posts a delayed message to the application handler. Code 304 reports
 * that the app is already current, and any other code reports a failed update.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;
import android.os.Message;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.data.UserInfo;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

/**
 * Asks the update server in the background whether a newer app version than this one exists.
 */
class UserInfoTask extends AsyncTask<Void, Void, Object> {
    final UserCenterActivity activity;

    UserInfoTask(UserCenterActivity a) {
        super();
        activity = a;
    }

    protected Object fetchUserInfo(Void... params) {
        return CloudClient.getInstance().checkAppUpdate(DensityUtil.getAccountKey(GKApplication.getInstance()));
    }

    protected void onPostExecute(Object result) {
        if (result == null) {
            MessageUtil.showToast(R.string.tip_connect_server_failed);
            return;
        }
        UserInfo ui = (UserInfo) result;
        if (ui.getCode() == 200) {
            GKApplication.getInstance().setUserInfo(ui);
            Message msg = new Message();
            msg.arg1 = 1;
            msg.obj = activity;
            msg.what = 3;
            // Removing pending what-3 messages first leaves at most one queued from this path, so
            // repeated replies do not stack. The message carries this activity as obj with arg1
            // set to 1 and is delivered after 300 ms.
            GKApplication.getInstance().getHandler().removeMessages(3);
            GKApplication.getInstance().getHandler().sendMessageDelayed(msg, 300);
        } else if (ui.getCode() == 304) {
            MessageUtil.showToast(R.string.apk_already_new);
        } else {
            MessageUtil.showToast(R.string.update_failed);
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        return fetchUserInfo(params);
    }
}
