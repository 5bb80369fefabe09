/*
 * Closes the screen on click by finishing the owning LeadPagerAdapter's context. That context must
 * be an Activity, or the cast fails.
 */
package com.velvovik.cloud.adapter;

import android.app.Activity;
import android.view.View;

class BackClickListener implements View.OnClickListener {

    final LeadPagerAdapter owner;

    BackClickListener(LeadPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ((Activity) owner.context).finish();
    }
}
