/*
 * Click listener for the title bar home button that closes the login activity through its finish,
 * which plays the slide-out transition.
 */
package com.velvovik.cloud.authenticator;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final AuthenticatorActivity activity;

    CancelClickListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
