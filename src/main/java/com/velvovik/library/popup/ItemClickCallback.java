/*
 * Told which popup, group position and child position were clicked.
 */
package com.velvovik.library.popup;

public interface ItemClickCallback {
	void onItemClick(ActionPopupWindow flagPopupWindow, int groupPosition, int childPosition);
}
