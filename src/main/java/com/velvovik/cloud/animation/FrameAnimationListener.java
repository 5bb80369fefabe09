/*
 * Animation listener shared by an AnimationFrameLayout's resize animations. It sets the layout's
 * animating flag at the start, clears it at the end, and forwards both events to the layout's
 * DropdownListener, which must therefore be set before any animated drop or restore.
 */
package com.velvovik.cloud.animation;

import android.view.animation.Animation;

class FrameAnimationListener implements Animation.AnimationListener {
    final AnimationFrameLayout layout;

    FrameAnimationListener(AnimationFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.layout.animating = false;
        this.layout.listener.onAnimationFinished();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.layout.animating = true;
        this.layout.listener.onAnimationStarted();
    }
}
