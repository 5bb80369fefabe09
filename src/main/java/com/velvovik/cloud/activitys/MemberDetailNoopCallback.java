/*
 * Action callback bound to a MemberDetailActivity whose onAction returns at once and leaves the
 * screen's state unchanged.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.popup.ActionCallback;

class MemberDetailNoopCallback implements ActionCallback {
    final MemberDetailActivity activity;

    MemberDetailNoopCallback(final MemberDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
    }
}
