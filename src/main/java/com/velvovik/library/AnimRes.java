package com.velvovik.library;

/**
 * The animation resources the library code uses, taken from the app's R.
 */
public final class AnimRes {

    public static final int fade_in = com.velvovik.yunku.cywp.R.anim.fade_in;
    public static final int gk_push_left_in = com.velvovik.yunku.cywp.R.anim.gk_push_left_in;
    public static final int gk_push_left_out = com.velvovik.yunku.cywp.R.anim.gk_push_left_out;
    public static final int gk_push_right_in = com.velvovik.yunku.cywp.R.anim.gk_push_right_in;
    public static final int gk_push_right_out = com.velvovik.yunku.cywp.R.anim.gk_push_right_out;
}
