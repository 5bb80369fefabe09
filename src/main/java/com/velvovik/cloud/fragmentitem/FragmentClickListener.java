/*
 * Calls the chat fragment's hideSelectedFile on every click of the view this is attached to.
 */
package com.velvovik.cloud.fragmentitem;

import android.view.View;

class FragmentClickListener implements View.OnClickListener {
    private final ChatFragment fragment;

    FragmentClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.hideSelectedFile();
    }
}
