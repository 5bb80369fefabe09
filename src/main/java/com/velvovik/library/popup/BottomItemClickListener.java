/*
 * Handles a bottom sliding button click: reports position and actionId to the window's listener if
 * set, then, unless the item keeps the popup open, sets itemClicked and posts a RefreshRunnable to
 * the clicked view.
 */
package com.velvovik.library.popup;

import android.view.View;

class BottomItemClickListener implements View.OnClickListener {
	final ActionPopupWindow parent;
	final int position;
	final int actionId;

	BottomItemClickListener(ActionPopupWindow parent, int position,
			int actionId) {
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

			v.post(new RefreshRunnable(this));
		}
	}
}
