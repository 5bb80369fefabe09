package com.velvovik.library.popup;

import android.view.animation.Interpolator;

/**
 * Fade-in curve of ActionPopupWindow: runs a little past the end value, then settles back.
 */
class PopupInterpolator implements Interpolator {
    final ActionPopupWindow popupWindow;

    PopupInterpolator(ActionPopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public float getInterpolation(float t) {
        // 1.2 - (1.55t - 1.1)^2: about 0 at t 0, peaks 1.2 near t 0.7, 1.0 at t 1.
        final float inner = (t * 1.55f) - 1.1f;
        return 1.2f - inner * inner;
    }
}
