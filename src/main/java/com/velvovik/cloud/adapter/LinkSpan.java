/*
 * Link span that ChatAdapter puts over each URL in message text. Links that DensityUtil selects
 * open in the in-app web view, and the others use URLSpan's default handling. A click right after
 * a long press is swallowed once through ChatAdapter.suppressClick.
 */
package com.velvovik.cloud.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

import com.velvovik.cloud.activitys.FunctionExtendWebViewActivity;
import com.velvovik.library.util.DensityUtil;

class LinkSpan extends URLSpan {
    private Context context;
    private String url;

    public LinkSpan(String url, Context context) {
        super(url);
        // quotes are stripped from the link before it is opened
        this.url = url.replace("'", "").replace("\"", "");
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        if (!ChatAdapter.suppressClick) {
            try {
                if (DensityUtil.shouldOpenInWebView(url)) {
                    FunctionExtendWebViewActivity.startUrl(context, false, url);
                } else {
                    // The default handling uses the URL given to super, which still contains any
                    // quotes.
                    super.onClick(widget);
                }
            } catch (ActivityNotFoundException e) {
                // no app can handle the link
            }
        }

        // Reset on every click, so at most one click is skipped per long press.
        ChatAdapter.suppressClick = false;
    }
}
