/*
 * Holds named int constants, one per layout name, each with the upper half 0x7f03, as compile-time
 * constants that are copied into any class that references them. The first block, through
 * action_item, rises by one per line from 0x7f030000 to 0x7f030019. After that, declaration order
 * no longer follows the numbers, though no two values here are equal.
 */
package com.velvovik.library;

/**
 * No instance members; the implicit public constructor gives nothing beyond the static fields.
 */
public final class LayoutRes {

    /**
     * 0x7f030000 is 2130903040 in decimal, and each line through action_item adds one to the
     * previous value.
     */
    public static final int abc_action_bar_title_item = 0x7f030000;
    public static final int abc_action_bar_up_container = 0x7f030001;
    public static final int abc_action_bar_view_list_nav_layout = 0x7f030002;
    public static final int abc_action_menu_item_layout = 0x7f030003;
    public static final int abc_action_menu_layout = 0x7f030004;
    public static final int abc_action_mode_bar = 0x7f030005;
    public static final int abc_action_mode_close_item_material = 0x7f030006;
    public static final int abc_activity_chooser_view = 0x7f030007;
    public static final int abc_activity_chooser_view_list_item = 0x7f030008;
    public static final int abc_alert_dialog_material = 0x7f030009;
    public static final int abc_dialog_title_material = 0x7f03000a;
    public static final int abc_expanded_menu_layout = 0x7f03000b;
    public static final int abc_list_menu_item_checkbox = 0x7f03000c;
    public static final int abc_list_menu_item_icon = 0x7f03000d;
    public static final int abc_list_menu_item_layout = 0x7f03000e;
    public static final int abc_list_menu_item_radio = 0x7f03000f;
    public static final int abc_popup_menu_item_layout = 0x7f030010;
    public static final int abc_screen_content_include = 0x7f030011;
    public static final int abc_screen_simple = 0x7f030012;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f030013;
    public static final int abc_screen_toolbar = 0x7f030014;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f030015;
    public static final int abc_search_view = 0x7f030016;
    public static final int abc_select_dialog_material = 0x7f030017;
    public static final int abc_simple_dropdown_hint = 0x7f030018;
    public static final int action_item = 0x7f030019;
    /**
     * empty jumps to 0x7f030046, and support_simple_spinner_dropdown_item below it at 0x7f03009b
     * is out of order with the popup_ entries that follow. A new entry's value must therefore be
     * checked against every line, not just its neighbours.
     */
    public static final int empty = 0x7f030046;
    public static final int support_simple_spinner_dropdown_item = 0x7f03009b;
    public static final int popup_gridview = 0x7f030079;
    public static final int popup_cancel_layout = 0x7f030077;
    public static final int popup_grid_item = 0x7f030078;
    /**
     * alert_dialog and its variants cover 0x7f030025 to 0x7f03002c but are declared in mixed
     * order, for instance alert_dialog_message at 0x7f03002b before alert_dialog_input_area at
     * 0x7f030028.
     */
    public static final int alert_dialog = 0x7f030025;
    public static final int alert_dialog_message = 0x7f03002b;
    public static final int alert_dialog_input_area = 0x7f030028;
    public static final int alert_dialog_link_setting = 0x7f030029;
    public static final int alert_dialog_new_txt_file = 0x7f03002c;
    public static final int left_sliding_btn = 0x7f03005e;
    public static final int bottom_sliding_btn = 0x7f030033;
    public static final int gallery_title_view = 0x7f030051;
    public static final int gallery_view = 0x7f030052;
    public static final int alert_dialog_edit = 0x7f030026;
    public static final int alert_dialog_edit_with_check = 0x7f030027;
    public static final int alert_dialog_listview = 0x7f03002a;
    public static final int cover_page = 0x7f03003e;
    public static final int divider_layout = 0x7f030043;
    public static final int download_item = 0x7f030044;
    public static final int function_layout_func_btn = 0x7f030050;
    public static final int ios_custom_title_bar = 0x7f030058;
    public static final int ios_custom_title_bar_with_func = 0x7f030059;
    public static final int ios_title_bar = 0x7f03005a;
    public static final int ios_title_bar_with_action_bar = 0x7f03005b;
    public static final int listview = 0x7f030061;
    public static final int ok_cancel_button = 0x7f030071;
    public static final int pop_menu = 0x7f030075;
    public static final int pop_menu_btn = 0x7f030076;
    public static final int qr_scanner = 0x7f03007c;
    public static final int quickaction = 0x7f03007d;
    public static final int quickaction_like_table = 0x7f03007e;
    public static final int select_dialog_item_material = 0x7f03008e;
    public static final int select_dialog_multichoice_material = 0x7f03008f;
    public static final int select_dialog_singlechoice_material = 0x7f030090;
    public static final int textentry = 0x7f03009d;
    public static final int toolbar = 0x7f03009e;
    public static final int transmite = 0x7f03009f;
    /**
     * web_view at 0x7f0300a2 is the highest value in the class.
     */
    public static final int web_view = 0x7f0300a2;
}
