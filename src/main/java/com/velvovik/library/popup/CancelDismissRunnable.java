/*
 * Runs the posted dismissal, reaching the popup through the listener that created it.
 */
package com.velvovik.library.popup;

/**
 * dialogue菜单消失
 *
 */
class CancelDismissRunnable implements Runnable {
	final CancelClickListener parent;
	
	CancelDismissRunnable(CancelClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.parent.dismiss();		
	}
}
