/*
 * Holds a flat table of named int constants, one per drawable name, that other code can use in
 * place of literal numbers. Every value shares the upper half 0x7f02, and the lower half rises
 * strictly from the first declaration to the last, so no two names here carry the same number.
 * Nothing in the class reads, computes or checks these values. Each one is a compile-time
 * constant, so the Java compiler copies the number into every class that references it, and a
 * changed value only reaches those classes once they are recompiled too.
 */
package com.velvovik.library;

/**
 * Declared final so it cannot be subclassed. It declares no constructor, so Java supplies a public
 * no-argument one, but an instance adds nothing because every member is static.
 */
public final class DrawableRes {

    /**
     * This starts a run that climbs by exactly one per line through actionbar_bg. For example,
     * 0x7f020000 is 2130837504 in decimal, and abc_btn_borderless_material on the next line is
     * 2130837505. Because the initializer is a literal, the constant can serve as a case label in
     * a switch.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f020000;
    public static final int abc_btn_borderless_material = 0x7f020001;
    public static final int abc_btn_check_material = 0x7f020002;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f020003;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f020004;
    public static final int abc_btn_default_mtrl_shape = 0x7f020005;
    public static final int abc_btn_radio_material = 0x7f020006;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f020007;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f020008;
    public static final int abc_btn_rating_star_off_mtrl_alpha = 0x7f020009;
    public static final int abc_btn_rating_star_on_mtrl_alpha = 0x7f02000a;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f02000b;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f02000c;
    public static final int abc_cab_background_internal_bg = 0x7f02000d;
    public static final int abc_cab_background_top_material = 0x7f02000e;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f02000f;
    public static final int abc_dialog_material_background_dark = 0x7f020010;
    public static final int abc_dialog_material_background_light = 0x7f020011;
    public static final int abc_edit_text_material = 0x7f020012;
    public static final int abc_ic_ab_back_mtrl_am_alpha = 0x7f020013;
    public static final int abc_ic_clear_mtrl_alpha = 0x7f020014;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f020015;
    public static final int abc_ic_go_search_api_mtrl_alpha = 0x7f020016;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f020017;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f020018;
    public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f020019;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f02001a;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f02001b;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f02001c;
    public static final int abc_ic_search_api_mtrl_alpha = 0x7f02001d;
    public static final int abc_ic_voice_search_api_mtrl_alpha = 0x7f02001e;
    public static final int abc_item_background_holo_dark = 0x7f02001f;
    public static final int abc_item_background_holo_light = 0x7f020020;
    public static final int abc_list_divider_mtrl_alpha = 0x7f020021;
    public static final int abc_list_focused_holo = 0x7f020022;
    public static final int abc_list_longpressed_holo = 0x7f020023;
    public static final int abc_list_pressed_holo_dark = 0x7f020024;
    public static final int abc_list_pressed_holo_light = 0x7f020025;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f020026;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f020027;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f020028;
    public static final int abc_list_selector_disabled_holo_light = 0x7f020029;
    public static final int abc_list_selector_holo_dark = 0x7f02002a;
    public static final int abc_list_selector_holo_light = 0x7f02002b;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f02002c;
    public static final int abc_popup_background_mtrl_mult = 0x7f02002d;
    public static final int abc_ratingbar_full_material = 0x7f02002e;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f02002f;
    public static final int abc_spinner_textfield_background_material = 0x7f020030;
    public static final int abc_switch_thumb_material = 0x7f020031;
    public static final int abc_switch_track_mtrl_alpha = 0x7f020032;
    public static final int abc_tab_indicator_material = 0x7f020033;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f020034;
    public static final int abc_text_cursor_mtrl_alpha = 0x7f020035;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f020036;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f020037;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f020038;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f020039;
    public static final int abc_textfield_search_material = 0x7f02003a;
    /**
     * actionbar_back_pressed, actionbar_backbtn and actionbar_bg continue the one-step run at
     * 0x7f02003b to 0x7f02003d, the last value before the first gap.
     */
    public static final int actionbar_back_pressed = 0x7f02003b;
    public static final int actionbar_backbtn = 0x7f02003c;
    public static final int actionbar_bg = 0x7f02003d;
    /**
     * The sequence jumps here from 0x7f02003d to 0x7f020054, so 0x7f02003e through 0x7f020053 have
     * no name in this class, and code that walks the values as one contiguous range would hit
     * numbers with no constant here. Each corner shape below sits directly before its _normal and
     * _pressed variants, one apart.
     */
    public static final int bottom_corner_round = 0x7f020054;
    public static final int bottom_corner_round_normal = 0x7f020055;
    public static final int bottom_corner_round_pressed = 0x7f020056;
    public static final int bottom_left_corner_round = 0x7f020057;
    public static final int bottom_left_corner_round_normal = 0x7f020058;
    public static final int bottom_left_corner_round_pressed = 0x7f020059;
    public static final int bottom_right_corner_round = 0x7f02005a;
    public static final int bottom_right_corner_round_normal = 0x7f02005b;
    public static final int bottom_right_corner_round_pressed = 0x7f02005c;
    /**
     * 0x7f02005d is skipped, then btn_check_image and its two background variants take three
     * consecutive values.
     */
    public static final int btn_check_image = 0x7f02005e;
    public static final int btn_check_image_bg_normal = 0x7f02005f;
    public static final int btn_check_image_bg_pressed = 0x7f020060;
    /**
     * From here the gaps widen and vary, for example btn_unable at 0x7f020066 and busy at
     * 0x7f020068, so neighbouring lines no longer differ by one and only the rising order holds.
     */
    public static final int btn_unable = 0x7f020066;
    public static final int busy = 0x7f020068;
    public static final int checkbox_checked = 0x7f02007a;
    public static final int checkbox_normal = 0x7f02007b;
    public static final int circle_gray_gradient = 0x7f020081;
    public static final int common_selector = 0x7f02008e;
    public static final int corner_round_black = 0x7f020096;
    /**
     * The four corner_round_bottom_slide groups fill 0x7f020098 to 0x7f0200a3 with no gap, each as
     * an _bg value followed by its _normal and _pressed values.
     */
    public static final int corner_round_bottom_slide_bottom_btn_bg = 0x7f020098;
    public static final int corner_round_bottom_slide_bottom_btn_normal = 0x7f020099;
    public static final int corner_round_bottom_slide_bottom_btn_pressed = 0x7f02009a;
    public static final int corner_round_bottom_slide_btn_bg = 0x7f02009b;
    public static final int corner_round_bottom_slide_btn_normal = 0x7f02009c;
    public static final int corner_round_bottom_slide_btn_pressed = 0x7f02009d;
    public static final int corner_round_bottom_slide_center_btn_bg = 0x7f02009e;
    public static final int corner_round_bottom_slide_center_btn_normal = 0x7f02009f;
    public static final int corner_round_bottom_slide_center_btn_pressed = 0x7f0200a0;
    public static final int corner_round_bottom_slide_top_btn_bg = 0x7f0200a1;
    public static final int corner_round_bottom_slide_top_btn_normal = 0x7f0200a2;
    public static final int corner_round_bottom_slide_top_btn_pressed = 0x7f0200a3;
    /**
     * Another jump, from 0x7f0200a3 to 0x7f0200ba, comes before three corner_round entries with
     * consecutive values.
     */
    public static final int corner_round_slide_btn = 0x7f0200ba;
    public static final int corner_round_white = 0x7f0200bb;
    public static final int corner_round_white_with_stroken = 0x7f0200bc;
    public static final int custom_progress = 0x7f0200c1;
    public static final int finish_btn_bg = 0x7f0200cc;
    public static final int finish_btn_normal = 0x7f0200cd;
    public static final int finish_btn_pressed = 0x7f0200ce;
    public static final int font_btn_selector = 0x7f0200d2;
    /**
     * The ic_ entries are spread unevenly: ic_other at 0x7f02011f and ic_password at 0x7f020120
     * are adjacent, while ic_back at 0x7f0200e1 and ic_clear at 0x7f0200eb are ten apart.
     */
    public static final int ic_actionbar_back = 0x7f0200d4;
    public static final int ic_back = 0x7f0200e1;
    public static final int ic_clear = 0x7f0200eb;
    public static final int ic_download = 0x7f0200f6;
    public static final int ic_email = 0x7f020100;
    public static final int ic_fail = 0x7f020102;
    public static final int ic_finish = 0x7f020104;
    public static final int ic_other = 0x7f02011f;
    public static final int ic_password = 0x7f020120;
    public static final int ic_pop_menu_bg = 0x7f020122;
    public static final int ic_reload = 0x7f020127;
    public static final int ic_username = 0x7f020138;
    public static final int item_border = 0x7f02013d;
    public static final int listview_selector = 0x7f02013e;
    /**
     * person through popup_cancel_selected occupy 0x7f020147 to 0x7f02014a without a gap.
     */
    public static final int person = 0x7f020147;
    public static final int pop_cancel_btn_bg = 0x7f020148;
    public static final int popup_cancel_normal = 0x7f020149;
    public static final int popup_cancel_selected = 0x7f02014a;
    public static final int scan_line = 0x7f02014d;
    public static final int scrollbar_handle_holo_dark = 0x7f02014e;
    public static final int scrollbar_handle_holo_light = 0x7f02014f;
    public static final int shadow_for_actionbar = 0x7f020151;
    public static final int shadow_for_popupmenu = 0x7f020152;
    public static final int solid_cancel_btn = 0x7f02015a;
    public static final int solid_cancel_btn_pressed = 0x7f02015b;
    public static final int solid_ok_btn = 0x7f02015c;
    public static final int start_layout_logo = 0x7f02015e;
    public static final int start_layout_logo_center = 0x7f02015f;
    public static final int sticky_item_background = 0x7f020160;
    public static final int toolbar_shadow = 0x7f020164;
    /**
     * top_tab_center and the left and right corner groups fill 0x7f020165 through 0x7f02016c
     * contiguously.
     */
    public static final int top_tab_center = 0x7f020165;
    public static final int top_tab_center_normal = 0x7f020166;
    public static final int top_tab_left_corner_round = 0x7f020167;
    public static final int top_tab_left_corner_round_normal = 0x7f020168;
    public static final int top_tab_left_corner_round_pressed = 0x7f020169;
    public static final int top_tab_right_corner_round = 0x7f02016a;
    public static final int top_tab_right_corner_round_normal = 0x7f02016b;
    /**
     * This is the last and highest value in the class, 0x7f02016c or 2130837868 in decimal. A new
     * entry added after it with a larger number keeps the strictly rising order.
     */
    public static final int top_tab_right_corner_round_pressed = 0x7f02016c;

}
