/*
 * Wraps a PopupWindow: the constructor installs a touch interceptor that dismisses on outside
 * touches, and setContentView stores and applies the root view. show() runs the preShow hook, then
 * applies background, full-width wrap-height size, touchability and focus, leaving the caller to
 * place the window. It throws IllegalStateException when no content view was set.
 */
package com.velvovik.library.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopupWindow {
	protected final WindowManager windowManager;
	protected final PopupWindow popupWindow;
	protected Drawable background = null;
	protected View contentView;
	protected Context context;

	public BasePopupWindow(Context context) {
		this.context = context;
		popupWindow = new PopupWindow(context);
		popupWindow.setTouchInterceptor(new DismissTouchListener(this));
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	protected void preShow() {

	}

	public void setContentView(View root) {
		this.contentView = root;
		popupWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	protected void show() {
		if (contentView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}
		preShow();

		if (background == null) {
			// An empty BitmapDrawable is used when background is null, so the window always gets a
			// background drawable.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}

		// 计算弹窗宽高
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setContentView(contentView);

	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	protected void onDismiss() {
	}
}
