/*
 * Holds six dimension resource ids taken from the app module's R.dimen, each constant under the
 * same name as its resource, so that library code can refer to these dimensions through this one
 * class.
 */
package com.velvovik.library;

/**
 * The dimension resources the library code uses, taken from the app's R.
 */
public final class DimenRes {

    public static final int gallery_percent_tv_padding_bottom = com.velvovik.yunku.cywp.R.dimen.gallery_percent_tv_padding_bottom;
    public static final int gallery_percent_tv_padding_left = com.velvovik.yunku.cywp.R.dimen.gallery_percent_tv_padding_left;
    public static final int gallery_percent_tv_padding_right = com.velvovik.yunku.cywp.R.dimen.gallery_percent_tv_padding_right;
    public static final int gallery_percent_tv_padding_top = com.velvovik.yunku.cywp.R.dimen.gallery_percent_tv_padding_top;
    public static final int list_item_image_size = com.velvovik.yunku.cywp.R.dimen.list_item_image_size;
    public static final int thick_margin = com.velvovik.yunku.cywp.R.dimen.thick_margin;
}
