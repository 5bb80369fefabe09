/*
 * Holds named int constants used as identifiers, each with the upper half 0x7f0f and a lower half
 * that no other constant here shares. Unlike the drawable table, the declarations are not in
 * numeric order: the first run is sorted by name, and a second run starting at alert_dialog_cancel
 * follows neither names nor numbers. All are compile-time constants, so referencing classes get
 * the numbers copied in at compile time and must be recompiled when a value changes. Because the
 * values are distinct, any of them can sit together as case labels in one switch, where a repeated
 * value would not compile.
 */
package com.velvovik.library;

/**
 * Final, with an implicit public constructor. The class carries no instance state, only the static
 * table.
 */
public final class IdRes {

    /**
     * Sorting by name scatters the numbers: action_bar is 0x7f0f0089, while
     * action_bar_activity_content right after it is 0x7f0f0000, the lowest value in the class at
     * 2131689472 in decimal.
     */
    public static final int action_bar = 0x7f0f0089;
    public static final int action_bar_activity_content = 0x7f0f0000;
    public static final int action_bar_container = 0x7f0f0088;
    public static final int action_bar_custom_content_ll = 0x7f0f0182;
    public static final int action_bar_root = 0x7f0f0084;
    public static final int action_bar_spinner = 0x7f0f0001;
    public static final int action_bar_subtitle = 0x7f0f006d;
    public static final int action_bar_title = 0x7f0f006c;
    public static final int action_context_bar = 0x7f0f008a;
    /**
     * action_menu_divider and action_menu_presenter take 0x7f0f0002 and 0x7f0f0003. They fill part
     * of the low run 0x7f0f0000 to 0x7f0f000a, which they share with action_bar_activity_content,
     * action_bar_spinner, actionbar_button_right, auto_focus, the three decode entries and the two
     * encode entries.
     */
    public static final int action_menu_divider = 0x7f0f0002;
    public static final int action_menu_presenter = 0x7f0f0003;
    public static final int action_mode_bar = 0x7f0f0086;
    public static final int action_mode_bar_stub = 0x7f0f0085;
    public static final int action_mode_close_button = 0x7f0f006e;
    public static final int actionbar_button_right = 0x7f0f0004;
    public static final int actionbar_divider = 0x7f0f01dd;
    public static final int activity_chooser_view_content = 0x7f0f006f;
    public static final int alertTitle = 0x7f0f0079;
    public static final int always = 0x7f0f0055;
    public static final int alwaysScroll = 0x7f0f005f;
    public static final int auto_fit = 0x7f0f0066;
    public static final int auto_focus = 0x7f0f0005;
    public static final int beginning = 0x7f0f0052;
    public static final int bottom = 0x7f0f003c;
    /**
     * btn_clear and btn_continue come in name order, but their values run the other way,
     * 0x7f0f0245 and 0x7f0f0244, so name order says nothing about value order.
     */
    public static final int btn_clear = 0x7f0f0245;
    public static final int btn_continue = 0x7f0f0244;
    public static final int btn_menu_function = 0x7f0f022f;
    public static final int btn_pause = 0x7f0f0243;
    public static final int btn_return_to_client = 0x7f0f0246;
    public static final int buttonPanel = 0x7f0f007f;
    public static final int cancel = 0x7f0f01d0;
    public static final int center = 0x7f0f003d;
    public static final int center_horizontal = 0x7f0f003e;
    public static final int center_vertical = 0x7f0f003f;
    public static final int checkbox = 0x7f0f0081;
    public static final int clip_horizontal = 0x7f0f0040;
    public static final int clip_vertical = 0x7f0f0041;
    public static final int collapseActionView = 0x7f0f0056;
    public static final int columnWidth = 0x7f0f0063;
    public static final int contentPanel = 0x7f0f007a;
    public static final int custom = 0x7f0f007e;
    public static final int customPanel = 0x7f0f007d;
    /**
     * decode, decode_failed and decode_succeeded take three consecutive values, 0x7f0f0006 to
     * 0x7f0f0008.
     */
    public static final int decode = 0x7f0f0006;
    public static final int decode_failed = 0x7f0f0007;
    public static final int decode_succeeded = 0x7f0f0008;
    public static final int decor_content_parent = 0x7f0f0087;
    public static final int default_activity_button = 0x7f0f0072;
    public static final int dialog = 0x7f0f005a;
    public static final int dialog_check = 0x7f0f00ed;
    public static final int dialog_doing = 0x7f0f00ee;
    public static final int dialog_edit = 0x7f0f00ec;
    public static final int dialog_new_txt_edit = 0x7f0f00f0;
    public static final int disableHome = 0x7f0f004b;
    public static final int disabled = 0x7f0f0060;
    public static final int dropdown = 0x7f0f005b;
    public static final int edit_query = 0x7f0f008b;
    /**
     * empty here is 0x7f0f00e7, while LayoutRes has its own empty at 0x7f030046. Statically
     * importing both would make an unqualified use of empty ambiguous and fail to compile, so
     * qualify it by class.
     */
    public static final int empty = 0x7f0f00e7;
    public static final int empty_view = 0x7f0f017c;
    public static final int encode_failed = 0x7f0f0009;
    public static final int encode_succeeded = 0x7f0f000a;
    public static final int end = 0x7f0f0053;
    public static final int expand_activities_button = 0x7f0f0070;
    public static final int expanded_menu = 0x7f0f0080;
    public static final int fill = 0x7f0f0042;
    public static final int fill_horizontal = 0x7f0f0043;
    public static final int fill_vertical = 0x7f0f0044;
    public static final int gallery_indexer_tv = 0x7f0f0172;
    public static final int gallery_lasttime_desc_tv = 0x7f0f0175;
    public static final int gallery_title_tv = 0x7f0f0173;
    public static final int gridview = 0x7f0f017b;
    public static final int home = 0x7f0f001a;
    public static final int homeAsUp = 0x7f0f004c;
    public static final int horizontal = 0x7f0f0061;
    public static final int icon = 0x7f0f0074;
    public static final int ifRoom = 0x7f0f0057;
    public static final int image = 0x7f0f0071;
    public static final int item_divider = 0x7f0f0123;
    public static final int left = 0x7f0f0045;
    public static final int link_setting_list = 0x7f0f00ef;
    public static final int listMode = 0x7f0f0048;
    public static final int list_item = 0x7f0f0073;
    public static final int middle = 0x7f0f0054;
    public static final int multiply = 0x7f0f0067;
    public static final int never = 0x7f0f0058;
    public static final int none = 0x7f0f004d;
    public static final int normal = 0x7f0f0049;
    public static final int parentPanel = 0x7f0f0076;
    public static final int progress_circular = 0x7f0f0024;
    public static final int progress_horizontal = 0x7f0f0025;
    public static final int quit = 0x7f0f0026;
    public static final int radio = 0x7f0f0083;
    public static final int restart_preview = 0x7f0f0027;
    public static final int return_scan_result = 0x7f0f0028;
    public static final int right = 0x7f0f0046;
    public static final int screen = 0x7f0f0068;
    public static final int scrollView = 0x7f0f007b;
    public static final int search_badge = 0x7f0f008d;
    /**
     * search_bar is 0x7f0f008c and search_badge above it is 0x7f0f008d. The search_ entries other
     * than the two search_book_contents ones, together with edit_query and submit_area, fill
     * 0x7f0f008b through 0x7f0f0096 with no gap.
     */
    public static final int search_bar = 0x7f0f008c;
    public static final int search_book_contents_failed = 0x7f0f0029;
    public static final int search_book_contents_succeeded = 0x7f0f002a;
    public static final int search_button = 0x7f0f008e;
    public static final int search_close_btn = 0x7f0f0093;
    public static final int search_edit_frame = 0x7f0f008f;
    public static final int search_go_btn = 0x7f0f0095;
    public static final int search_mag_icon = 0x7f0f0090;
    public static final int search_plate = 0x7f0f0091;
    public static final int search_src_text = 0x7f0f0092;
    public static final int search_voice_btn = 0x7f0f0096;
    public static final int select_dialog_listview = 0x7f0f0097;
    public static final int shortcut = 0x7f0f0082;
    public static final int showCustom = 0x7f0f004e;
    public static final int showHome = 0x7f0f004f;
    public static final int showTitle = 0x7f0f0050;
    public static final int spacingWidth = 0x7f0f0064;
    public static final int spacingWidthUniform = 0x7f0f0065;
    public static final int split_action_bar = 0x7f0f003a;
    public static final int src_atop = 0x7f0f0069;
    public static final int src_in = 0x7f0f006a;
    public static final int src_over = 0x7f0f006b;
    public static final int submit_area = 0x7f0f0094;
    public static final int tabMode = 0x7f0f004a;
    public static final int textSpacerNoButtons = 0x7f0f007c;
    public static final int title = 0x7f0f0075;
    public static final int title_bar_function = 0x7f0f0183;
    public static final int title_bar_title_tv = 0x7f0f016e;
    public static final int title_template = 0x7f0f0078;
    public static final int top = 0x7f0f0047;
    public static final int topPanel = 0x7f0f0077;
    public static final int transmite_nav_layout = 0x7f0f0222;
    public static final int up = 0x7f0f003b;
    public static final int useLogo = 0x7f0f0051;
    public static final int vertical = 0x7f0f0062;
    public static final int viewer = 0x7f0f0174;
    public static final int webview = 0x7f0f022c;
    public static final int webview_progressbar = 0x7f0f022d;
    public static final int withText = 0x7f0f0059;
    public static final int wrap_content = 0x7f0f005c;
    /**
     * From here the alphabetical order restarts and then breaks, so a new identifier cannot be
     * placed by name alone. Check its value against the whole list before adding it, since
     * repeating any existing number would give two names the same identity.
     */
    public static final int alert_dialog_cancel = 0x7f0f01c8;
    public static final int alert_dialog_content_ll = 0x7f0f00ea;
    public static final int alert_dialog_ok = 0x7f0f01c6;
    public static final int complete_date = 0x7f0f013a;
    public static final int dialog_button_view = 0x7f0f00eb;
    public static final int dialog_title_tv = 0x7f0f00e9;
    /**
     * The download_ entries are not listed in value order. download_delete is 0x7f0f013b, while
     * download_icon through download_progress span 0x7f0f0134 to 0x7f0f0138, and progress_text at
     * 0x7f0f0139 and complete_date at 0x7f0f013a complete the run.
     */
    public static final int download_delete = 0x7f0f013b;
    public static final int download_icon = 0x7f0f0134;
    public static final int download_progress = 0x7f0f0138;
    public static final int download_progress_layout = 0x7f0f0137;
    public static final int download_reload = 0x7f0f0136;
    public static final int download_title = 0x7f0f0135;
    public static final int item_dialog_divider = 0x7f0f01c7;
    public static final int items_view = 0x7f0f01cf;
    public static final int iv_icon = 0x7f0f0098;
    public static final int launch_product_query = 0x7f0f001b;
    public static final int list = 0x7f0f00e5;
    /**
     * my_awesome_toolbar, progress_spinner and transmite_nav_layout hold the consecutive values
     * 0x7f0f0220 to 0x7f0f0222, even though they are declared far apart.
     */
    public static final int my_awesome_toolbar = 0x7f0f0220;
    public static final int popup_item_desc_tv = 0x7f0f01d2;
    public static final int popup_item_img = 0x7f0f01d1;
    public static final int preview_view = 0x7f0f01db;
    public static final int progress_text = 0x7f0f0139;
    public static final int slide_btn = 0x7f0f00f9;
    public static final int tracks = 0x7f0f00f8;
    public static final int viewfinder_view = 0x7f0f01dc;
    public static final int progress_spinner = 0x7f0f0221;
    /**
     * tv_title at 0x7f0f0099 directly follows iv_icon at 0x7f0f0098 in value, though not in
     * position. The highest value in the class is btn_return_to_client at 0x7f0f0246.
     */
    public static final int tv_title = 0x7f0f0099;

}
