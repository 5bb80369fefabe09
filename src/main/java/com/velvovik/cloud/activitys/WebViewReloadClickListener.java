/*
 * Click listener that reloads the web view screen by calling the activity's initActionBar and then
 * releaseLoaders, in that order.
 */
package com.velvovik.cloud.activitys;

import android.view.View;

class WebViewReloadClickListener implements View.OnClickListener {
    final FunctionExtendWebViewActivity activity;

    WebViewReloadClickListener(FunctionExtendWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.initActionBar();
        activity.releaseLoaders();
    }
}
