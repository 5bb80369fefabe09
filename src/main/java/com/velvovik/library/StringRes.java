/*
 * Each constant copies the integer id of the same-named string from the app's generated R class,
 * and library code reads its text ids through these names. A string renamed or removed in the app
 * breaks compilation here. The class holds no other state.
 */
package com.velvovik.library;

/**
 * The string resources the library code uses, taken from the app's R.
 */
public final class StringRes {

    /**
     * These are resource ids, not text. The text comes from a Context, e.g.
     * getString(StringRes.app_name), and the result depends on the device's language resources.
     */
    public static final int app_name = com.velvovik.yunku.cywp.R.string.app_name;
    public static final int tip_content_limit = com.velvovik.yunku.cywp.R.string.tip_content_limit;
    public static final int tip_file_not_exist = com.velvovik.yunku.cywp.R.string.tip_file_not_exist;
    public static final int tip_image_button = com.velvovik.yunku.cywp.R.string.tip_image_button;
    public static final int tip_image_format_nonsupport = com.velvovik.yunku.cywp.R.string.tip_image_format_nonsupport;
    public static final int tip_image_loading_failed = com.velvovik.yunku.cywp.R.string.tip_image_loading_failed;
    public static final int tip_is_compressing = com.velvovik.yunku.cywp.R.string.tip_is_compressing;
    public static final int tip_is_loading = com.velvovik.yunku.cywp.R.string.tip_is_loading;
    public static final int tip_is_preparing_for_data = com.velvovik.yunku.cywp.R.string.tip_is_preparing_for_data;
    /**
     * Like every entry here, the value is only as current as the app build it was compiled
     * against.
     */
    public static final int tip_net_is_2g_or_3g_net = com.velvovik.yunku.cywp.R.string.tip_net_is_2g_or_3g_net;
    public static final int tip_net_is_not_available = com.velvovik.yunku.cywp.R.string.tip_net_is_not_available;
    public static final int tip_open_image_failed = com.velvovik.yunku.cywp.R.string.tip_open_image_failed;
    public static final int unknown_exception = com.velvovik.yunku.cywp.R.string.unknown_exception;
}
