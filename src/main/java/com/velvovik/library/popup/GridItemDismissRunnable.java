/*
 * Dismisses the popup from the view's message queue, reaching it through the grid click listener.
 */
package com.velvovik.library.popup;

/**
 * dialogue菜单消失
 *
 */
class GridItemDismissRunnable implements Runnable {
	final GridItemClickListener parent;
	
	GridItemDismissRunnable(GridItemClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.parent.dismiss();		
	}
}
