/*
 * Builds a popup menu whose rows go into the tracks LinearLayout of the inflated layout. Each
 * addItem call records the ActionItem and inflates a row chosen by its type at insertIndex, whose
 * value becomes the position the row's click listener passes to the callback and to getItem.
 * showAtAnchor measures the content, centres it horizontally, places it vertically against the
 * anchor and picks an animation from popupPosition; showWithOverlay first adds a full-screen cover
 * window and an optional overlay that dismiss on touch. Item listeners set itemClicked before
 * dismissing, so onDismiss calls the dismiss callback only for other dismissals.
 */
package com.velvovik.library.popup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvovik.library.AnimRes;
import com.velvovik.library.DimenRes;
import com.velvovik.library.DrawableRes;
import com.velvovik.library.IdRes;
import com.velvovik.library.LayoutRes;
import com.velvovik.library.StyleRes;
import com.velvovik.library.adapter.PopupGridAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ActionPopupWindow extends BasePopupWindow implements
		PopupWindow.OnDismissListener {
	private Animation fadeInAnimation;
	private LayoutInflater inflater;
	private LinearLayout trackLayout;
	private boolean animateOnShow;
	private ActionCallback dismissListener;
	/**
	 * Entries in addItem order; indexes here must line up with the positions given to click
	 * listeners, which call getItem(position).
	 */
	private List<ActionItem> items = new ArrayList<ActionItem>();
	/**
	 * Next child index for inserted rows; only the addItem branches that build a row increment it.
	 */
	private int insertIndex = 0;
	private View overlayView;
	private boolean coverEnabled = true;
	private View coverView;
	private PopupWindow coverWindow;
	/**
	 * Selects the animation family in applyAnimationStyle: 1 left, 2 right, 3 centre, 4 bottom, 5
	 * fade, 6 chosen from the anchor's horizontal position; any other value leaves the style
	 * unchanged. The constructor sets 4.
	 */
	private int popupPosition;

	/**
	 * Set by item click listeners before they post the dismissal, reset on each showAtAnchor, and
	 * read by onDismiss to skip the dismiss callback.
	 */
	boolean itemClicked;
	/**
	 * Set by addItem for sliding and menu-button rows; either flag changes the vertical placement
	 * in showAtAnchor and turns off the flip below the anchor.
	 */
	boolean hasBottomSlider;
	boolean hasTopSlider;

	ItemClickCallback listener;

	/**
	 * The layout id must contain the tracks LinearLayout; it is inflated last, after the cover
	 * window exists, and sets the content view that show() requires.
	 */
	public ActionPopupWindow(Context context, int layoutId) {
		super(context);

		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fadeInAnimation = AnimationUtils.loadAnimation(context,
				AnimRes.fade_in);
		fadeInAnimation.setInterpolator(new PopupInterpolator(this));

		popupPosition = 4;
		animateOnShow = true;
		insertIndex = 0;

		coverView = inflater.inflate(LayoutRes.cover_page, null);
		coverWindow = new PopupWindow(coverView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		inflateLayout(layoutId);
	}

	/**
	 * Sets the popup window's animation style from popupPosition and onTop; for cases 4 and 5 an
	 * onTop of true selects the PopDown style, the reverse of the other cases.
	 */
	private void applyAnimationStyle(int screenWidth, int requestedX,
			boolean onTop) {
		switch (popupPosition) {
		case 1:
			popupWindow
					.setAnimationStyle(onTop ? StyleRes.Animations_PopUpMenu_Left
							: StyleRes.Animations_PopDownMenu_Left);
			break;
		case 2:
			popupWindow
					.setAnimationStyle(onTop ? StyleRes.Animations_PopUpMenu_Right
							: StyleRes.Animations_PopDownMenu_Right);
			break;
		case 3:
			popupWindow
					.setAnimationStyle(onTop ? StyleRes.Animations_PopUpMenu_Center
							: StyleRes.Animations_PopDownMenu_Center);
			break;
		case 4:
			popupWindow
					.setAnimationStyle(onTop ? StyleRes.Animations_PopDownMenu_Bottom
							: StyleRes.Animations_PopUpMenu_Bottom);
			break;
		case 5:
			popupWindow
					.setAnimationStyle(onTop ? StyleRes.Animations_PopDownMenu_Fade
							: StyleRes.Animations_PopUpMenu_Fade);
			break;
		// Example with screenWidth 1080: the quarter is 270 and screenWidth / 4 * 3 is 810, so a
		// centre x of 200 picks Left, 500 picks Center, and 810 or more picks Right.
		case 6:
			// 根据锚点的水平位置选择动画
			if (requestedX <= screenWidth / 4) {
				popupWindow
						.setAnimationStyle(onTop ? StyleRes.Animations_PopUpMenu_Left
								: StyleRes.Animations_PopDownMenu_Left);
			} else if (requestedX > screenWidth / 4
					&& requestedX < screenWidth / 4 * 3) {
				popupWindow
						.setAnimationStyle(onTop ? StyleRes.Animations_PopUpMenu_Center
								: StyleRes.Animations_PopDownMenu_Center);
			} else {
				popupWindow
						.setAnimationStyle(onTop ? StyleRes.Animations_PopUpMenu_Right
								: StyleRes.Animations_PopDownMenu_Right);
			}
			break;
		}
	}

	public ActionItem getItem(int position) {
		return items.get(position);
	}

	/**
	 * Cover and overlay go up before showAtAnchor shows the popup. A null overlay is allowed and
	 * only skips the overlay steps.
	 */
	public void showWithOverlay(View anchor, View overlay) {
		if (coverEnabled) {
			coverWindow.showAtLocation(anchor, Gravity.TOP, 0, 0);
			// Registering this window as dismiss listener is what lets onDismiss remove the cover;
			// without it the cover would stay on screen after the popup closes.
			setOnDismissListener(this);

			coverView.setOnTouchListener(new OutsideTouchListener(this));
		}

		overlayView = overlay;
		if (overlay != null) {
			overlay.setVisibility(View.VISIBLE);
			overlay.setOnTouchListener(new ContentTouchListener(this));
		}

		showAtAnchor(anchor);
	}

	/**
	 * Must run after inflateLayout, since it uses trackLayout. Always appends to items, then
	 * builds a row only when the type matches one of the four known layouts; three insert into
	 * trackLayout, while pop_menu_btn inserts into the items_view child.
	 */
	public void addItem(ActionItem item) {
		items.add(item);

		int type = item.getType();
		if (type == LayoutRes.left_sliding_btn) {
			hasTopSlider = true;

			View container = inflater.inflate(type, null);

			int actionId = item.getActionId();

			trackLayout.addView(container, insertIndex);
			// Each sliding row replaces the track's touch listener, so the kind added last decides
			// how touches on the track are handled.
			trackLayout.setOnTouchListener(new LayoutTouchListener(this));
			String title = item.getTitle();
			int bgResId = item.getBackgroundRes();
			int textColor = item.getTextColorRes();
			int position = insertIndex;
			Button btnSingle = (Button) container
					.findViewById(IdRes.slide_btn);
			btnSingle.setText(item.getTitle());
			if (textColor != -1) {
				ColorStateList csl = context.getResources()
						.getColorStateList(textColor);
				btnSingle.setTextColor(csl);
			}
			if (bgResId != -1) {
				btnSingle.setBackgroundResource(bgResId);
			}
			if (title != null) {
				btnSingle.setText(title);
			}
			btnSingle.setOnClickListener(new SlidingItemClickListener(this,
					position, actionId));
			insertIndex++;
		} else if (type == LayoutRes.bottom_sliding_btn) {
			hasBottomSlider = true;

			View container = inflater.inflate(type, null);

			trackLayout.addView(container, insertIndex);
			trackLayout.setOnTouchListener(new BottomTouchListener(this));
			String title = item.getTitle();

			Button btnSingle = (Button) container
					.findViewById(IdRes.slide_btn);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			// Slide types 2, 3 and 4 give the button horizontal thick_margin insets and a top,
			// centre or bottom rounded background; any other value keeps the inflated layout's
			// params and background.
			switch (item.getSlideType()) {
			case 2:
				params.setMargins(
						context.getResources().getDimensionPixelOffset(
								DimenRes.thick_margin),
						0,
						context.getResources().getDimensionPixelOffset(
								DimenRes.thick_margin), 0);
				btnSingle.setLayoutParams(params);
				btnSingle.setBackgroundResource(DrawableRes.corner_round_bottom_slide_top_btn_bg);
				break;
			case 3:
				params.setMargins(
						context.getResources().getDimensionPixelOffset(
								DimenRes.thick_margin),
						0,
						context.getResources().getDimensionPixelOffset(
								DimenRes.thick_margin), 0);
				btnSingle.setLayoutParams(params);

				btnSingle.setBackgroundResource(DrawableRes.corner_round_bottom_slide_center_btn_bg);
				break;
			case 4:
				params.setMargins(
						context.getResources().getDimensionPixelOffset(
								DimenRes.thick_margin),
						0,
						context.getResources().getDimensionPixelOffset(
								DimenRes.thick_margin), 0);
				btnSingle.setLayoutParams(params);

				btnSingle.setBackgroundResource(DrawableRes.corner_round_bottom_slide_bottom_btn_bg);
				break;
			}

			btnSingle.setText(title);
			final int position = insertIndex;
			final int actionId = item.getActionId();
			btnSingle
					.setOnClickListener(new BottomItemClickListener(this,
							position, actionId));
			container.setFocusable(true);
			container.setClickable(true);
			insertIndex++;
		} else if (type == LayoutRes.action_item) {
			View container = inflater.inflate(type, null);
			ImageView img = (ImageView) container.findViewById(IdRes.iv_icon);
			TextView title = (TextView) container.findViewById(IdRes.tv_title);
			String text = item.getTitle();
			Drawable icon = item.getIcon();

			if (img != null) {
				if (icon != null) {
					img.setImageDrawable(icon);
				} else {
					img.setVisibility(View.GONE);
				}
			}

			if (text != null) {
				title.setText(text);
			} else {
				title.setVisibility(View.GONE);
			}

			final int position = insertIndex;
			final int actionId = item.getActionId();

			container.setOnClickListener(new ItemClickListener(this,
					position, actionId));
			container.setFocusable(true);
			container.setClickable(true);

			trackLayout.addView(container, insertIndex);

			insertIndex++;
		} else if (type == LayoutRes.pop_menu_btn) {
			hasTopSlider = true;

			View container = inflater.inflate(type, null);

			int actionId = item.getActionId();

			// Unlike the other branches, rows go into the items_view layout inside the track, so
			// insertIndex indexes that layout's children.
			LinearLayout viewGroup = (LinearLayout) trackLayout
					.findViewById(IdRes.items_view);

			viewGroup.addView(container, insertIndex);
			trackLayout.setOnTouchListener(new ItemTouchListener(this));
			trackLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			String title = item.getTitle();
			int bgResId = item.getBackgroundRes();
			int textColor = item.getTextColorRes();
			int position = insertIndex;
			Button btnSingle = (Button) container
					.findViewById(IdRes.slide_btn);
			btnSingle.setText(item.getTitle());
			if (textColor != -1) {
				ColorStateList csl = context.getResources()
						.getColorStateList(textColor);
				btnSingle.setTextColor(csl);
			}
			if (bgResId != -1) {
				btnSingle.setBackgroundResource(bgResId);
			}
			if (title != null) {
				btnSingle.setText(title);
			}
			btnSingle.setOnClickListener(new ItemTapListener(this, position,
					actionId));
			insertIndex++;
		}
	}

	public void setListener(ItemClickCallback listener) {

		this.listener = listener;
	}

	public void setDismissListener(ActionCallback listener) {
		// onDismiss, which hides the cover and overlay, runs after this registration or after a
		// covered showing.
		setOnDismissListener(this);

		dismissListener = listener;
	}

	public void setCoverEnabled(boolean enabled) {
		this.coverEnabled = enabled;
	}

	/**
	 * Appends a grid and a cancel row to the end of the track; neither touches items or
	 * insertIndex, and grid taps are reported with their adapter position and actionId 0.
	 */
	public void addGridItems(int[] icons, String[] labels) {
		GridView gridView = (GridView) inflater.inflate(
				LayoutRes.popup_gridview, null);
		gridView.setAdapter(new PopupGridAdapter(context, icons, labels));
		gridView.setOnItemClickListener(new GridItemClickListener(this));

		trackLayout.addView(gridView);

		View cancelLayout = inflater.inflate(
				LayoutRes.popup_cancel_layout, null);
		cancelLayout.setOnClickListener(new CancelClickListener(this));
		trackLayout.addView(cancelLayout);
	}

	/**
	 * The layout must hold a LinearLayout with id tracks; calling this again replaces contentView
	 * and trackLayout, and later rows go to the new track.
	 */
	public void inflateLayout(int layoutId) {
		contentView = (ViewGroup) inflater.inflate(layoutId, null);
		trackLayout = (LinearLayout) contentView.findViewById(IdRes.tracks);

		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(contentView);
	}

	/**
	 * show() configures the window and throws if there is no content view; itemClicked is reset so
	 * onDismiss for this showing reports dismissals not caused by an item.
	 */
	public void showAtAnchor(View anchor) {
		show();

		int xPos, yPos;

		int[] location = new int[2];

		itemClicked = false;

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootWidth = contentView.getMeasuredWidth();
		int rootHeight = contentView.getMeasuredHeight();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		// Example: screenWidth 1080 and rootWidth 600 give xPos 240; an anchor top of 900 and
		// rootHeight 400 give the default yPos 500, just above the anchor.
		xPos = (screenWidth - rootWidth) / 2;
		yPos = anchorRect.top - rootHeight;

		// A bottom slider aligns the popup's bottom with the anchor's bottom, and a top slider
		// starts it at the anchor's top; a bottom slider wins when both are set.
		if (hasBottomSlider) {
			yPos = anchorRect.bottom - rootHeight;
		} else if (hasTopSlider) {
			yPos = anchorRect.top;
		}

		boolean onTop = true;
		if (!(hasTopSlider || hasBottomSlider)) {
			// Without sliders, a menu taller than the anchor's top flips below it. The top is
			// measured on screen.
			if (rootHeight > anchorRect.top) {
				// Example: an anchor top of 300 with rootHeight 400 moves the popup to the
				// anchor's bottom, and onTop false selects the PopDown styles for cases 1 to 3 and
				// 6.
				yPos = anchorRect.bottom;
				onTop = false;
			}
		}

		applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

		if (animateOnShow) {
			trackLayout.startAnimation(fadeInAnimation);
		}
	}

	public void setPopupPosition(int popupPosition) {
		this.popupPosition = popupPosition;
	}

	/**
	 * Skips the callback when itemClicked is true; the cover is dismissed on every call, since
	 * coverWindow is created in the constructor, and the overlay is hidden only when one was
	 * given.
	 */
	@Override
	public void onDismiss() {
		if (!itemClicked && dismissListener != null) {
			dismissListener.onAction();
		}

		if (coverWindow != null) {
			coverWindow.dismiss();
		}

		if (overlayView != null) {
			overlayView.setVisibility(View.GONE);
		}
	}
}
