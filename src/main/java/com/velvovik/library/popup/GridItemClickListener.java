/*
 * Reports a grid cell tap with its adapter position and actionId 0, then posts the dismissal.
 * itemClicked stays unset, so onDismiss still calls the dismiss callback.
 */
package com.velvovik.library.popup;

import android.view.View;
import android.widget.AdapterView;

/**
 * dialogue菜单消失
 *
 */
class GridItemClickListener implements AdapterView.OnItemClickListener  {
	final ActionPopupWindow parent;
	
	GridItemClickListener(ActionPopupWindow parent) {
		this.parent = parent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.parent.listener != null) {
			this.parent.listener.onItemClick(this.parent, position, 0);
		}
		
		view.post(new GridItemDismissRunnable(this));
	}
}
