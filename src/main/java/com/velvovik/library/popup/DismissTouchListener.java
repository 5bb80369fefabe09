/*
 * Touch interceptor for the base popup window: ACTION_OUTSIDE, delivered because outside touches
 * are enabled, dismisses the window directly and is consumed; other events pass through.
 */
package com.velvovik.library.popup;

import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener {
    final BasePopupWindow popup;

    DismissTouchListener(BasePopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popup.popupWindow.dismiss();

            return true;
        }
        return false;
    }
}
