package com.velvovik.cloud;

import android.view.View;
import android.view.ViewGroup;

/** Looks up views the tests drive. */
public final class Views {
    private Views() {
    }

    /** The first view of type in the tree of view. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
