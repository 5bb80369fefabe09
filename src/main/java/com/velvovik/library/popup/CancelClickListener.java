/*
 * Posts the grid popup's dismissal to the clicked view's queue, so it runs after the click
 * finishes.
 */
package com.velvovik.library.popup;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final ActionPopupWindow parent;
	
	CancelClickListener(ActionPopupWindow parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {		
		v.post(new CancelDismissRunnable(this));
	}
}
