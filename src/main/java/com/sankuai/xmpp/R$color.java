/*
 * Maps each name to a fixed int through public static final fields, so other code can refer to a
 * number by name instead of writing the bare literal. The class has no methods and no mutable
 * state, and nothing in it changes at run time. Every initializer is a constant literal, so each
 * field is a compile-time constant. The Java compiler copies that number into any class that reads
 * the field, and the caller's bytecode holds the number rather than a reference to this class.
 */
package com.sankuai.xmpp;

/**
 * Declared final so no subclass can add to or shadow these names. No constructor is declared, so
 * Java supplies a public no-argument one, but an instance would hold nothing because every field
 * is static.
 */
public final class R$color {
    /**
     * Declaration order carries no meaning here. This field's 2131624085 is followed by 2131624093
     * and then 2131624026, so a field's value cannot be worked out from its position, and moving
     * lines around changes nothing.
     */
    public static final int vpi__bright_foreground_disabled_holo_dark = 2131624085;
    /**
     * A class that reads white compiles to the literal 2131624093 in its own bytecode. If this
     * number is later edited, that class keeps using 2131624093 until it is itself recompiled, so
     * every user must be rebuilt together with this file.
     */
    public static final int white = 2131624093;
    public static final int material_deep_teal_200 = 2131624026;
    public static final int color_999999 = 2131623980;
    public static final int color_f87359 = 2131623988;
    public static final int menu_item_color_selector = 2131624162;
    public static final int possible_result_points = 2131624050;
    public static final int catalyst_redbox_background = 2131623967;
    public static final int primary_text_default_material_light = 2131624056;
    public static final int delete_participant_text_color = 2131624159;
    public static final int bright_foreground_disabled_material_dark = 2131623958;
    public static final int chat_list_unread_message_color = 2131623968;
    public static final int color_5898f7 = 2131623976;
    public static final int out_link_message_color = 2131624049;
    public static final int vpi__bright_foreground_inverse_holo_light = 2131624090;
    public static final int meeting_bottom_more_bg_color = 2131624036;
    public static final int xmui_chat_msg_nick = 2131624122;
    public static final int background_material_light = 2131623946;
    public static final int bg_bottom_bar_black_translucence = 2131623949;
    public static final int abc_primary_text_disable_only_material_light = 2131624151;
    public static final int abc_search_url_text_pressed = 2131623938;
    public static final int vpi__bright_foreground_holo_light = 2131624088;
    public static final int bg_search_bar_gray = 2131623954;
    public static final int xmui_chat_voice_dur_text = 2131624128;
    public static final int xmui_out_link_message_color = 2131624134;
    public static final int green_dark = 2131624012;
    public static final int dialog_bg_color = 2131624004;
    public static final int highlighted_text_material_dark = 2131624013;
    public static final int delete_participant_textcolor_normal = 2131624003;
    public static final int bg_list_selector = 2131623952;
    public static final int default_underline_indicator_selected_color = 2131624002;
    public static final int in_link_message_color = 2131624017;
    public static final int material_blue_grey_900 = 2131624024;
    public static final int xmui_white = 2131624146;
    public static final int meeting_dialog_divider_color = 2131624038;
    public static final int xmui_chat_msg_custom_read_icon = 2131624118;
    public static final int color_eeeeee = 2131623985;
    public static final int color_666666 = 2131623978;
    public static final int material_grey_800 = 2131624032;
    public static final int xmui_text_color_hint = 2131624144;
    public static final int image_original_checkbox_text_color_selector = 2131624160;
    public static final int material_grey_100 = 2131624028;
    public static final int xmui_chat_long_text_more = 2131624099;
    public static final int abc_primary_text_disable_only_material_dark = 2131624150;
    public static final int xmui_chat_msg_cancel_status_text_color = 2131624115;
    public static final int color_959595 = 2131623979;
    public static final int micro_item_enable = 2131624046;
    public static final int main_blue = 2131624022;
    public static final int meeting_bottom_more_tv_color = 2131624037;
    public static final int color_111111 = 2131623970;
    public static final int material_grey_850 = 2131624033;
    public static final int xmui_chat_file_size_color = 2131624096;
    public static final int switch_thumb_material_dark = 2131624165;
    public static final int color_dddddd = 2131623983;
    public static final int xmui_chat_long_text_link = 2131624098;
    public static final int bright_foreground_inverse_material_dark = 2131623960;
    public static final int material_blue_grey_950 = 2131624025;
    public static final int vpi__background_holo_dark = 2131624083;
    public static final int bright_foreground_material_dark = 2131623962;
    public static final int foreground_material_light = 2131624010;
    public static final int default_title_indicator_text_color = 2131624001;
    public static final int vpi__bright_foreground_disabled_holo_light = 2131624086;
    public static final int primary_dark_material_dark = 2131624051;
    public static final int color_5197ff = 2131623975;
    public static final int button_material_light = 2131623965;
    public static final int xmui_chat_msg_single_link_title = 2131624125;
    public static final int color_000000 = 2131623969;
    public static final int material_grey_300 = 2131624029;
    public static final int conference_room_date_select = 2131623991;
    public static final int hint_foreground_material_dark = 2131624015;
    public static final int background = 2131623942;
    public static final int micro_item_disable = 2131624045;
    public static final int abc_primary_text_material_dark = 2131624152;
    public static final int material_grey_600 = 2131624031;
    public static final int color_fe6f61 = 2131623990;
    public static final int xmui_blue = 2131624094;
    public static final int bg_app_center_progressbar = 2131623947;
    public static final int default_style_color = 2131623998;
    public static final int background_floating_material_light = 2131623944;
    public static final int color_5abb3c = 2131623977;
    public static final int default_circle_indicator_stroke_color = 2131623995;
    public static final int main_tab_text_color_selector = 2131624161;
    public static final int item_click_background = 2131624018;
    public static final int vpi__light_theme = 2131624170;
    public static final int add_description_button_text_color = 2131624157;
    public static final int abc_background_cache_hint_selector_material_light = 2131624148;
    public static final int primary_dark_material_light = 2131624052;
    public static final int secondary_text_default_material_dark = 2131624065;
    public static final int meeting_member_role_host = 2131624041;
    public static final int text_color_blue = 2131624074;
    public static final int bg_picture_bottom_bar = 2131623953;
    public static final int viewfinder_frame = 2131624080;
    public static final int xmui_text_color_gray = 2131624143;
    public static final int roler_text_selected = 2131624063;
    public static final int primary_text_disabled_material_dark = 2131624057;
    public static final int meeting_member_role_vip = 2131624042;
    public static final int water_progress_color = 2131624091;
    public static final int default_line_indicator_unselected_color = 2131623997;
    public static final int background_floating_material_dark = 2131623943;
    public static final int video_record_remind_cancel_background = 2131624078;
    public static final int dark_gray = 2131623992;
    public static final int color_c2c2c2 = 2131623982;
    public static final int color_468cf4 = 2131623974;
    public static final int bright_foreground_material_light = 2131623963;
    public static final int menu_text_normal = 2131624043;
    public static final int foreground_material_dark = 2131624009;
    public static final int vpi__bright_foreground_holo_dark = 2131624087;
    public static final int bright_foreground_inverse_material_light = 2131623961;
    public static final int meeting_bottom_bg_color = 2131624035;
    public static final int more_collect_message = 2131624047;
    public static final int abc_color_highlight_material = 2131624149;
    /**
     * Each field is a constant expression, so it can serve as a case label in a switch over an int
     * or as an annotation element value. A field that was not final, or that was set by a method
     * call, could not be used in either place.
     */
    public static final int black = 2131623956;
    public static final int primary_material_dark = 2131624053;
    public static final int abc_primary_text_material_light = 2131624153;
    public static final int xmui_menu_text_pressed = 2131624133;
    public static final int vpi__bright_foreground_inverse_holo_dark = 2131624089;
    public static final int meeting_member_role_audio = 2131624040;
    public static final int gray1 = 2131624011;
    public static final int bright_foreground_disabled_material_light = 2131623959;
    public static final int xmui_main_blue = 2131624131;
    public static final int xmui_chat_file_name_color = 2131624095;
    public static final int meeting_dialog_textview_color = 2131624039;
    public static final int vpi__dark_theme = 2131624169;
    public static final int roler_text_unselected = 2131624064;
    public static final int secondary_text_disabled_material_light = 2131624068;
    /**
     * Nothing in this class makes two names hold different numbers. Code that matches an incoming
     * int against these constants cannot tell apart two names that share a value, and putting both
     * as case labels in one switch would fail to compile as duplicates.
     */
    public static final int xmui_menu_text_normal = 2131624132;
    public static final int water_text_color = 2131624092;
    public static final int switch_thumb_normal_material_light = 2131624073;
    public static final int light_yellow = 2131624021;
    public static final int dim_foreground_material_dark = 2131624007;
    public static final int light_gray = 2131624020;
    public static final int hint_foreground_material_light = 2131624016;
    public static final int xmui_text_color_white = 2131624145;
    public static final int primary_text_default_material_dark = 2131624055;
    public static final int bg_text_collect = 2131623955;
    public static final int abc_background_cache_hint_selector_material_dark = 2131624147;
    public static final int accent_material_light = 2131623941;
    public static final int title_right_text_color_selector = 2131624168;
    public static final int viewfinder_mask = 2131624082;
    public static final int xmui_text_color_dark_gray = 2131624142;
    public static final int menu_text_pressed = 2131624044;
    public static final int primary_material_light = 2131624054;
    public static final int radio_button_selected_color = 2131624059;
    public static final int xmui_chat_location_bottom_tv_color = 2131624097;
    public static final int xmui_chat_msg_event_text = 2131624120;
    public static final int xmui_menu_item_color_selector = 2131624172;
    public static final int workreport_color_text_filter_selector = 2131624171;
    public static final int xmui_chat_msg_multi_link_item_pressed = 2131624121;
    public static final int top_dialog_bg_color = 2131624076;
    public static final int xmui_chat_msg_calendar_top_separator_color = 2131624114;
    public static final int xmui_in_link_message_color = 2131624130;
    public static final int xmui_chat_msg_calendar_detail_value_begin = 2131624107;
    public static final int color_f0eff5 = 2131623987;
    public static final int xmui_chat_msg_single_link_read_all = 2131624124;
    /**
     * At 2131623936 this is the smallest value in the class, and 2131624174 on the last field is
     * the largest. All values are positive and below Integer.MAX_VALUE (2147483647), so each
     * literal is a valid int and needs no long suffix.
     */
    public static final int abc_input_method_navigation_guard = 2131623936;
    public static final int material_grey_50 = 2131624030;
    public static final int accent_material_dark = 2131623940;
    public static final int vpi__background_holo_light = 2131624084;
    public static final int ripple_material_dark = 2131624061;
    public static final int novice_bar_black = 2131624048;
    public static final int xmui_smiley_pannel_bg = 2131624138;
    public static final int ripple_material_light = 2131624062;
    public static final int background_material_dark = 2131623945;
    public static final int blue = 2131623957;
    public static final int call_log_gray = 2131623966;
    public static final int item_click_no_select = 2131624019;
    public static final int xmui_text_color_blue = 2131624141;
    public static final int xmui_round_progress_percent = 2131624136;
    public static final int color_fafafa = 2131623989;
    public static final int material_deep_teal_500 = 2131624027;
    public static final int result_view = 2131624060;
    public static final int default_circle_indicator_fill_color = 2131623993;
    public static final int xmui_chat_msg_custom_title_color = 2131624119;
    /**
     * Similar names are separate fields with separate numbers. xmui_color_transparent is
     * 2131624129, while transparent further down is 2131624077, so swapping one name for the other
     * in calling code changes the number that gets passed.
     */
    public static final int xmui_color_transparent = 2131624129;
    public static final int primary_text_disabled_material_light = 2131624058;
    public static final int xmui_text_black = 2131624139;
    public static final int text_color_white = 2131624075;
    public static final int dim_foreground_material_light = 2131624008;
    public static final int material_blue_grey_800 = 2131624023;
    public static final int abc_secondary_text_material_dark = 2131624155;
    public static final int color_f0eff4 = 2131623986;
    public static final int bg_conference_room = 2131623950;
    public static final int xmui_submenu_item_color = 2131624174;
    public static final int bg_list_divider = 2131623951;
    public static final int xmui_separator_color_default = 2131624137;
    public static final int abc_secondary_text_material_light = 2131624156;
    public static final int transparent = 2131624077;
    public static final int secondary_text_default_material_light = 2131624066;
    public static final int xmui_chat_video_bottom_tv_color = 2131624127;
    public static final int xmui_text_color_black = 2131624140;
    public static final int xmui_chat_msg_custom_content_title_color = 2131624117;
    public static final int viewfinder_corner = 2131624079;
    public static final int color_titlebar_title_btn = 2131624158;
    public static final int xmui_chat_msg_single_link_detail = 2131624123;
    public static final int switch_thumb_material_light = 2131624166;
    public static final int xmui_chat_msg_calendar_detail_value = 2131624106;
    public static final int xmui_chat_msg_custom_content_link_color = 2131624116;
    public static final int xmui_chat_msg_calendar_detail_key_members = 2131624104;
    public static final int xmui_chat_msg_calendar_detail_key = 2131624100;
    public static final int default_title_indicator_footer_color = 2131623999;
    public static final int xmui_chat_msg_time = 2131624126;
    public static final int default_line_indicator_selected_color = 2131623996;
    public static final int default_title_indicator_selected_color = 2131624000;
    public static final int submenu_item_color = 2131624164;
    public static final int switch_thumb_disabled_material_dark = 2131624070;
    public static final int share_link_btn_text_color_selector = 2131624163;
    public static final int dim_foreground_disabled_material_dark = 2131624005;
    public static final int abc_search_url_text = 2131624154;
    public static final int abc_search_url_text_normal = 2131623937;
    public static final int abc_search_url_text_selected = 2131623939;
    public static final int bg_app_center_progressbar2 = 2131623948;
    public static final int button_material_dark = 2131623964;
    /**
     * Names that differ by one character still hold distinct numbers: 2131623971 here and
     * 2131623972 on the next line. A typo between the two still compiles and quietly yields the
     * other number.
     */
    public static final int color_118bfb = 2131623971;
    public static final int color_118bfc = 2131623972;
    public static final int color_333333 = 2131623973;
    public static final int color_aaaaaa = 2131623981;
    public static final int color_divider = 2131623984;
    public static final int default_circle_indicator_page_color = 2131623994;
    public static final int dim_foreground_disabled_material_light = 2131624006;
    public static final int highlighted_text_material_light = 2131624014;
    public static final int material_grey_900 = 2131624034;
    public static final int secondary_text_disabled_material_dark = 2131624067;
    public static final int smiley_pannel_bg = 2131624069;
    public static final int switch_thumb_disabled_material_light = 2131624071;
    public static final int switch_thumb_normal_material_dark = 2131624072;
    public static final int text_color_item_micro_center = 2131624167;
    public static final int viewfinder_laser = 2131624081;
    public static final int xmui_chat_msg_calendar_detail_key_begin = 2131624101;
    public static final int xmui_chat_msg_calendar_detail_key_end = 2131624102;
    public static final int xmui_chat_msg_calendar_detail_key_location = 2131624103;
    public static final int xmui_chat_msg_calendar_detail_key_remind = 2131624105;
    public static final int xmui_chat_msg_calendar_detail_value_end = 2131624108;
    public static final int xmui_chat_msg_calendar_detail_value_location = 2131624109;
    public static final int xmui_chat_msg_calendar_detail_value_members = 2131624110;
    public static final int xmui_chat_msg_calendar_detail_value_remind = 2131624111;
    public static final int xmui_chat_msg_calendar_extra = 2131624112;
    public static final int xmui_chat_msg_calendar_title = 2131624113;
    public static final int xmui_round_progress_bg = 2131624135;
    /**
     * Removing or renaming any field, this last one included, breaks compilation of every class
     * that names it. Classes that were already compiled keep running with their own inlined copy
     * of the number.
     */
    public static final int xmui_smiley_tab_text_color = 2131624173;
}
