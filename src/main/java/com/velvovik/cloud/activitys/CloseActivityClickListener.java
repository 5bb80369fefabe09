/*
 * Click listener that closes the ForgetPaswordActivity it holds by calling finish whenever an
 * attached view is clicked.
 */
package com.velvovik.cloud.activitys;

import android.view.View;

class CloseActivityClickListener implements View.OnClickListener {

    final ForgetPaswordActivity activity;

    CloseActivityClickListener(ForgetPaswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.finish();
    }
}
