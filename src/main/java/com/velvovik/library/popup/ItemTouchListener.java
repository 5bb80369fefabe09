/*
 * Dismisses the popup as soon as a touch goes down on the attached view. Returning false leaves
 * the event unconsumed, so the view still handles it.
 */
package com.velvovik.library.popup;

import android.view.MotionEvent;
import android.view.View;

class ItemTouchListener implements View.OnTouchListener {

	final ActionPopupWindow adapter;

    ItemTouchListener(ActionPopupWindow popupWindow) {
		adapter = popupWindow;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			adapter.dismiss();
		}
		return false;
	}
}
