/*
 * Runs the posted dismissal, reaching the popup through the sliding item click listener.
 */
package com.velvovik.library.popup;

/**
 * dialogue菜单消失
 *
 */
class SlidingItemDismissRunnable implements Runnable {
	final SlidingItemClickListener parent;
	
	SlidingItemDismissRunnable(SlidingItemClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.parent.dismiss();		
	}
}
