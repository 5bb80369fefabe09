/*
 * Runs once logout has finished: it shows a message asking the user to log in again and closes the
 * main screen through MainViewActivity.getInstance().
 */
package com.velvovik.cloud.api;

import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.library.callback.SimpleCallback;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class LogoutCallback implements SimpleCallback {

    final LogoutConfirmListener listener;

    LogoutCallback(LogoutConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone() {
        MessageUtil.showMsg(R.string.logout_complete_and_retry_again);
        MainViewActivity.getInstance().finish();
    }
}
