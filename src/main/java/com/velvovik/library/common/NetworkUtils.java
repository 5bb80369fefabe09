package com.velvovik.library.common;

import android.os.Build;

/**
 * Scroll-time policy for the thumbnail loaders.
 */
public class NetworkUtils {

    /**
     * Called on fling or touch scroll. Before Honeycomb, decoding while the list scrolls makes it
     * stutter, so the loader is paused there; later versions keep loading.
     */
    public static boolean shouldPauseOnScroll() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }
}
