/*
 * Holds named int constants, one per name. Most values rise by one per name in alphabetical order,
 * from 2131624094 to 2131624146, and three names sit apart at 2131624172 to 2131624174. These are
 * static final ints set from literals, so they are compile-time constants that Java copies into
 * each class using them. A changed value therefore reaches callers only after they are recompiled.
 */
package unnamed;

public final class XmuiColorIds {
    /**
     * First value of the main run; each following name in alphabetical order adds one.
     */
    public static final int xmui_blue = 2131624094;
    public static final int xmui_chat_file_name_color = 2131624095;
    public static final int xmui_chat_file_size_color = 2131624096;
    public static final int xmui_chat_location_bottom_tv_color = 2131624097;
    public static final int xmui_chat_long_text_link = 2131624098;
    public static final int xmui_chat_long_text_more = 2131624099;
    /**
     * The calendar detail names form a key group and a value group, each with begin, end,
     * location, members and remind variants, numbered 2131624100 through 2131624111.
     */
    public static final int xmui_chat_msg_calendar_detail_key = 2131624100;
    public static final int xmui_chat_msg_calendar_detail_key_begin = 2131624101;
    public static final int xmui_chat_msg_calendar_detail_key_end = 2131624102;
    public static final int xmui_chat_msg_calendar_detail_key_location = 2131624103;
    public static final int xmui_chat_msg_calendar_detail_key_members = 2131624104;
    public static final int xmui_chat_msg_calendar_detail_key_remind = 2131624105;
    public static final int xmui_chat_msg_calendar_detail_value = 2131624106;
    public static final int xmui_chat_msg_calendar_detail_value_begin = 2131624107;
    public static final int xmui_chat_msg_calendar_detail_value_end = 2131624108;
    public static final int xmui_chat_msg_calendar_detail_value_location = 2131624109;
    public static final int xmui_chat_msg_calendar_detail_value_members = 2131624110;
    public static final int xmui_chat_msg_calendar_detail_value_remind = 2131624111;
    public static final int xmui_chat_msg_calendar_extra = 2131624112;
    public static final int xmui_chat_msg_calendar_title = 2131624113;
    public static final int xmui_chat_msg_calendar_top_separator_color = 2131624114;
    public static final int xmui_chat_msg_cancel_status_text_color = 2131624115;
    public static final int xmui_chat_msg_custom_content_link_color = 2131624116;
    public static final int xmui_chat_msg_custom_content_title_color = 2131624117;
    public static final int xmui_chat_msg_custom_read_icon = 2131624118;
    public static final int xmui_chat_msg_custom_title_color = 2131624119;
    public static final int xmui_chat_msg_event_text = 2131624120;
    public static final int xmui_chat_msg_multi_link_item_pressed = 2131624121;
    public static final int xmui_chat_msg_nick = 2131624122;
    public static final int xmui_chat_msg_single_link_detail = 2131624123;
    public static final int xmui_chat_msg_single_link_read_all = 2131624124;
    public static final int xmui_chat_msg_single_link_title = 2131624125;
    public static final int xmui_chat_msg_time = 2131624126;
    public static final int xmui_chat_video_bottom_tv_color = 2131624127;
    public static final int xmui_chat_voice_dur_text = 2131624128;
    public static final int xmui_color_transparent = 2131624129;
    public static final int xmui_in_link_message_color = 2131624130;
    /**
     * Last value before the out-of-sequence name on the next line.
     */
    public static final int xmui_main_blue = 2131624131;
    /**
     * Out of sequence: 2131624172 lies beyond the main run, which continues with 2131624132 on the
     * next line.
     */
    public static final int xmui_menu_item_color_selector = 2131624172;
    public static final int xmui_menu_text_normal = 2131624132;
    public static final int xmui_menu_text_pressed = 2131624133;
    public static final int xmui_out_link_message_color = 2131624134;
    public static final int xmui_round_progress_bg = 2131624135;
    public static final int xmui_round_progress_percent = 2131624136;
    public static final int xmui_separator_color_default = 2131624137;
    public static final int xmui_smiley_pannel_bg = 2131624138;
    /**
     * Also outside the main run, at 2131624173; the next name takes 2131624174.
     */
    public static final int xmui_smiley_tab_text_color = 2131624173;
    public static final int xmui_submenu_item_color = 2131624174;
    /**
     * The main run resumes at 2131624139 and ends with xmui_white at 2131624146.
     */
    public static final int xmui_text_black = 2131624139;
    public static final int xmui_text_color_black = 2131624140;
    public static final int xmui_text_color_blue = 2131624141;
    public static final int xmui_text_color_dark_gray = 2131624142;
    public static final int xmui_text_color_gray = 2131624143;
    public static final int xmui_text_color_hint = 2131624144;
    public static final int xmui_text_color_white = 2131624145;
    public static final int xmui_white = 2131624146;
}
