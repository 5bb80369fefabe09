/*
 * Click listener for retrying the web view screen; it calls the activity's initActionBar and then
 * releaseLoaders, in that order.
 */
package com.velvovik.cloud.activitys;

import android.view.View;

class WebViewRetryClickListener implements View.OnClickListener {
    final FunctionExtendWebViewActivity activity;

    WebViewRetryClickListener(FunctionExtendWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.initActionBar();
        activity.releaseLoaders();
    }
}
