/*
 * Set on the overlay in showWithOverlay: dismisses the popup on ACTION_DOWN and consumes it, so
 * the overlay's own views do not get that touch.
 */
package com.velvovik.library.popup;

import android.view.MotionEvent;
import android.view.View;

class ContentTouchListener implements View.OnTouchListener {
	final ActionPopupWindow parent;
	
	ContentTouchListener(ActionPopupWindow parent) {
		this.parent = parent;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			parent.dismiss();	
			return true;
		}
		
		return false;
	}
}
