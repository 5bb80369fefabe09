/*
 * Holds the data for one popup menu entry: title, icon, layout type, styling resources and the
 * actionId reported on click. ActionPopupWindow reads these getters in addItem to inflate and
 * style the entry, and in its click listeners to decide whether to dismiss.
 */
package com.velvovik.library.popup;

import android.graphics.drawable.Drawable;

public class ActionItem {
    private String title;
    private Drawable icon;
    private String label = "";
    /**
     * Each int below defaults to -1 as unset; addItem applies background and text colour only when
     * they are not -1.
     */
    private int type = -1;
    private int backgroundRes = -1;
    private int textColorRes = -1;
    private int actionId = -1;
    private boolean keepOpen;
    private int slideType;

    public ActionItem() {
        this(-1, null, null);
    }

    public ActionItem(int actionId, String title, int resId) {
        this.actionId = actionId;
        // The resource id becomes the type, the layout id that addItem matches to pick how the
        // entry is built.
        type = resId;
        this.title = title;
    }

    public ActionItem(int actionId, String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
        this.actionId = actionId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSlideType(int slideType) {
        this.slideType = slideType;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public int getActionId() {
        return actionId;
    }

    public boolean isKeepOpen() {
        return keepOpen;
    }

    public int getType() {
        return type;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getTextColorRes() {
        return textColorRes;
    }

    public int getSlideType() {
        return slideType;
    }
}
