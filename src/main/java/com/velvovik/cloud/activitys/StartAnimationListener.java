/*
 * Ties the start screen's state to its animation: the control layout becomes visible when the
 * animation begins, and splashShowing is cleared when it ends.
 */
package com.velvovik.cloud.activitys;

import android.view.View;
import android.view.animation.Animation;

class StartAnimationListener implements Animation.AnimationListener {
    final StartActivity activity;

    StartAnimationListener(StartActivity a) {
        activity = a;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.controlLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.splashShowing = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
