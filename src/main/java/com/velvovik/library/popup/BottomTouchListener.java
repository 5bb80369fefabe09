/*
 * Dismisses the popup on ACTION_DOWN on the track and returns false for every event, so the view's
 * own touch handling still runs.
 */
package com.velvovik.library.popup;

import android.view.MotionEvent;
import android.view.View;

class BottomTouchListener implements View.OnTouchListener {
	final ActionPopupWindow parent;

	BottomTouchListener(ActionPopupWindow parent) {
		this.parent = parent;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			parent.dismiss();
			return false;

		} else {
			return false;
		}
	}
}
