/*
 * Handles a left sliding button click: reports position and actionId to the listener if set;
 * unless the item keeps the popup open, it sets itemClicked so onDismiss skips its callback and
 * posts the dismissal to run after the click.
 */
package com.velvovik.library.popup;

import android.view.View;

/**
 * dialogue菜单消失
 *
 */
class SlidingItemClickListener implements View.OnClickListener {
	final ActionPopupWindow parent;
	final int position;
	final int actionId;
	
	SlidingItemClickListener(ActionPopupWindow parent, int position, int actionId) {
		this.parent = parent;
		this.position = position;
		this.actionId = actionId;
	}

	@Override
	public void onClick(View v) {
		if (parent.listener != null) {
			parent.listener.onItemClick(parent, position, actionId);
		}
		
		if (!parent.getItem(position).isKeepOpen()) {
			parent.itemClicked = true;
			
			v.post(new SlidingItemDismissRunnable(this));
		}			
	}	
}
