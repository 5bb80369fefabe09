/*
 * Each constant copies the id of the same-named style from the app's generated R class. This gives
 * library code one place to look up the dialog style, the two activity themes and the popup-menu
 * animation styles. A style renamed or removed in the app stops this class compiling.
 */
package com.velvovik.library;

/**
 * The style resources the library code uses, taken from the app's R.
 */
public final class StyleRes {

    /**
     * Values are style resource ids, passed wherever Android expects a style id, such as a dialog
     * theme or a window animation style.
     */
    public static final int AlertDialog = com.velvovik.yunku.cywp.R.style.AlertDialog;
    /**
     * The ten animation entries form two groups of five, PopDownMenu and PopUpMenu, with matching
     * suffixes: Bottom, Center, Fade, Left and Right.
     */
    public static final int Animations_PopDownMenu_Bottom = com.velvovik.yunku.cywp.R.style.Animations_PopDownMenu_Bottom;
    public static final int Animations_PopDownMenu_Center = com.velvovik.yunku.cywp.R.style.Animations_PopDownMenu_Center;
    public static final int Animations_PopDownMenu_Fade = com.velvovik.yunku.cywp.R.style.Animations_PopDownMenu_Fade;
    public static final int Animations_PopDownMenu_Left = com.velvovik.yunku.cywp.R.style.Animations_PopDownMenu_Left;
    public static final int Animations_PopDownMenu_Right = com.velvovik.yunku.cywp.R.style.Animations_PopDownMenu_Right;
    public static final int Animations_PopUpMenu_Bottom = com.velvovik.yunku.cywp.R.style.Animations_PopUpMenu_Bottom;
    public static final int Animations_PopUpMenu_Center = com.velvovik.yunku.cywp.R.style.Animations_PopUpMenu_Center;
    public static final int Animations_PopUpMenu_Fade = com.velvovik.yunku.cywp.R.style.Animations_PopUpMenu_Fade;
    public static final int Animations_PopUpMenu_Left = com.velvovik.yunku.cywp.R.style.Animations_PopUpMenu_Left;
    public static final int Animations_PopUpMenu_Right = com.velvovik.yunku.cywp.R.style.Animations_PopUpMenu_Right;
    /**
     * The two theme ids close the list.
     */
    public static final int Theme_MainActivity = com.velvovik.yunku.cywp.R.style.Theme_MainActivity;
    public static final int Theme_MyTheme = com.velvovik.yunku.cywp.R.style.Theme_MyTheme;
}
