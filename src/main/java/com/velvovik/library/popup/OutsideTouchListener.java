/*
 * Set on the full-screen cover view: ACTION_DOWN dismisses the popup and is consumed by returning
 * true, so the rest of that gesture comes here.
 */
package com.velvovik.library.popup;

import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener {
	final ActionPopupWindow parent;
	
	OutsideTouchListener(ActionPopupWindow parent) {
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
