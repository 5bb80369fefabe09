package com.velvovik.cloud.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Gives the account manager the binder of this app's account authenticator.
 */
public class AuthenticatorService extends Service {
    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
