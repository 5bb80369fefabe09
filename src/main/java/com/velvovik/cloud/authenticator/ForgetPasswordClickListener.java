/*
 * Click listener for the forgot-password link that opens ForgetPaswordActivity through
 * DensityUtil.openActivity; the link is disabled while a login runs, so it acts only when idle.
 */
package com.velvovik.cloud.authenticator;

import android.view.View;

import com.velvovik.cloud.activitys.ForgetPaswordActivity;
import com.velvovik.library.util.DensityUtil;

class ForgetPasswordClickListener implements View.OnClickListener {
    final AuthenticatorActivity activity;

    ForgetPasswordClickListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        DensityUtil.openActivity(this.activity, ForgetPaswordActivity.class);
    }
}
