/*
 * Set on the track by left sliding items: ACTION_DOWN reaching the track dismisses the popup, and
 * false is returned so the track's own handling continues.
 */
package com.velvovik.library.popup;

import android.view.MotionEvent;
import android.view.View;

class LayoutTouchListener implements View.OnTouchListener {
	final ActionPopupWindow parent;

	LayoutTouchListener(ActionPopupWindow parent) {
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
