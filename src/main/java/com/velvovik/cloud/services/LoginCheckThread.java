/*
 * Background login step started by CompareService.onStartCommand. For a returning user with a
 * local mounts.db, it shows the list first, then refreshes the session and inits the account, and
 * always schedules message 3. On the other path, account init decides the outcome: success starts
 * keep-alive and schedules messages, and failure shows a toast. Message 3 after 40 s starts the
 * refresh thread.
 */
package com.velvovik.cloud.services;

import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class LoginCheckThread extends Thread {
    final CompareService service;

    LoginCheckThread(CompareService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.firstLogin == false && service.dbExists) {
            MainViewActivity.notifyListAddItem();

            if (CloudClient.getInstance().refreshSession()) {
                service.startKeepAliveService();
            }

            CloudClient.getInstance().initAccount();
            service.handler.sendEmptyMessageDelayed(3, 40000L);

        } else {
            // Only the no-database, not-first-login case refreshes the session first, and its
            // result is not checked.
            if (service.dbExists == false && service.firstLogin == false)
                CloudClient.getInstance().refreshSession();


            if (CloudClient.getInstance().initAccount()) {
                service.startKeepAliveService();
                MainViewActivity.notifyListAddItem();
                service.handler.sendEmptyMessageDelayed(1, 10000L);
                service.handler.sendEmptyMessageDelayed(3, 40000L);
            }else {
                MessageUtil.showToast(R.string.tip_invalid_login);
            }
        }
    }
}
