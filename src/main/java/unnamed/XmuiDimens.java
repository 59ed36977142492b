/*
 * Holds a fixed table of named int constants, 113 in all, whose values run without gaps from
 * 2131296396 to 2131296508, one per name, in the alphabetical order of the names. Most are set
 * where they are declared, so they are compile-time constants that Java copies into any class that
 * reads them. Thirteen are blank finals filled in by the static block at the end, which keeps them
 * out of that copying so each read goes through this class after it is initialized. No method uses
 * or changes the table, so callers only read fields.
 */
package unnamed;

/**
 * Silences every compiler warning for the class; it has no effect on the values or on how they are
 * read.
 */
@SuppressWarnings("all")
public final class XmuiDimens {
    /**
     * Starts the sequence: each following field is one greater than the one before it, counting
     * the static-block assignments in their places, so every value is distinct and a name added in
     * the middle would share the next name's value unless the later values moved up.
     */
    public static final int xmui_chat_emotion_tv_size = 2131296396;
    public static final int xmui_chat_event_text_size = 2131296397;
    public static final int xmui_chat_file_detail_layout_margin_icon = 2131296398;
    public static final int xmui_chat_file_min_width = 2131296399;
    public static final int xmui_chat_file_name = 2131296400;
    public static final int xmui_chat_file_name_max_width = 2131296401;
    public static final int xmui_chat_file_name_size = 2131296402;
    public static final int xmui_chat_file_size = 2131296403;
    public static final int xmui_chat_image_max_size = 2131296404;
    public static final int xmui_chat_image_min_size = 2131296405;
    public static final int xmui_chat_location_bottom_tv_size = 2131296406;
    /**
     * Declared without a value, so it is not a constant expression. It gets 2131296407, the step
     * between its neighbours, in the static block, and code that reads it sees the value loaded at
     * run time rather than one copied in at compile time. That also means it cannot serve as a
     * switch case label or an annotation argument.
     */
    public static final int xmui_chat_location_height;
    public static final int xmui_chat_location_tv_padding_bottom = 2131296408;
    public static final int xmui_chat_location_tv_padding_left = 2131296409;
    public static final int xmui_chat_location_tv_padding_right = 2131296410;
    public static final int xmui_chat_location_tv_padding_top = 2131296411;
    /**
     * Like the location height above, this blank final is filled in the static block, here with
     * 2131296412, between the padding-right and long-text-link values.
     */
    public static final int xmui_chat_location_width;
    public static final int xmui_chat_long_text_link = 2131296413;
    public static final int xmui_chat_long_text_link_margin_top = 2131296414;
    public static final int xmui_chat_long_text_max_width = 2131296415;
    public static final int xmui_chat_long_text_more = 2131296416;
    public static final int xmui_chat_long_text_more_margin_top = 2131296417;
    public static final int xmui_chat_msg_calendar_detail_item_margin_top = 2131296418;
    public static final int xmui_chat_msg_calendar_detail_key_margin_value = 2131296419;
    public static final int xmui_chat_msg_calendar_detail_key_size = 2131296420;
    public static final int xmui_chat_msg_calendar_detail_value_line_spacing = 2131296421;
    public static final int xmui_chat_msg_calendar_detail_value_size = 2131296422;
    public static final int xmui_chat_msg_calendar_extra = 2131296423;
    public static final int xmui_chat_msg_calendar_extra_margin = 2131296424;
    public static final int xmui_chat_msg_calendar_separator_margin = 2131296425;
    public static final int xmui_chat_msg_calendar_title_max_width = 2131296426;
    public static final int xmui_chat_msg_calendar_title_size = 2131296427;
    public static final int xmui_chat_msg_calendar_top_detail_margin_separator = 2131296428;
    public static final int xmui_chat_msg_calendar_top_separator_height = 2131296429;
    public static final int xmui_chat_msg_cancel_status_margin_right = 2131296430;
    public static final int xmui_chat_msg_cancel_status_margin_top = 2131296431;
    public static final int xmui_chat_msg_cancel_status_text_margin_left = 2131296432;
    public static final int xmui_chat_msg_cancel_status_text_size = 2131296433;
    public static final int xmui_chat_msg_canceling_anim_size = 2131296434;
    public static final int xmui_chat_msg_content_max_width = 2131296435;
    public static final int xmui_chat_msg_content_min_width = 2131296436;
    /**
     * This field and the next are blank finals taking 2131296437 and 2131296438 from the static
     * block, closing the gap between the content min width at 2131296436 and the line spacing at
     * 2131296439.
     */
    public static final int xmui_chat_msg_content_padding;
    public static final int xmui_chat_msg_content_padding_corner;
    public static final int xmui_chat_msg_custom_content_line_spacing = 2131296439;
    public static final int xmui_chat_msg_custom_content_margin_top = 2131296440;
    public static final int xmui_chat_msg_custom_content_title_margin_top = 2131296441;
    public static final int xmui_chat_msg_custom_content_title_size = 2131296442;
    public static final int xmui_chat_msg_custom_link_margin_top = 2131296443;
    public static final int xmui_chat_msg_custom_link_max_width = 2131296444;
    public static final int xmui_chat_msg_custom_link_size = 2131296445;
    public static final int xmui_chat_msg_custom_separator_margin = 2131296446;
    public static final int xmui_chat_msg_custom_title_max_width = 2131296447;
    public static final int xmui_chat_msg_custom_title_size = 2131296448;
    public static final int xmui_chat_msg_custom_unread_point_margin = 2131296449;
    public static final int xmui_chat_msg_custom_unread_point_size = 2131296450;
    public static final int xmui_chat_msg_fail_tip_margin_right = 2131296451;
    public static final int xmui_chat_msg_fail_tip_margin_top = 2131296452;
    public static final int xmui_chat_msg_fail_tip_size = 2131296453;
    /**
     * Blank finals again, assigned 2131296454 and 2131296455 in the static block; a class reading
     * them must initialize this class first, unlike the neighbouring constants.
     */
    public static final int xmui_chat_msg_full_content_padding;
    public static final int xmui_chat_msg_full_content_padding_corner;
    public static final int xmui_chat_msg_layout_padding = 2131296456;
    public static final int xmui_chat_msg_margin_portrait = 2131296457;
    public static final int xmui_chat_msg_nick_margin_left = 2131296458;
    public static final int xmui_chat_msg_nick_size = 2131296459;
    public static final int xmui_chat_msg_portrait_size = 2131296460;
    public static final int xmui_chat_msg_sendding_progress_size = 2131296461;
    public static final int xmui_chat_msg_single_link_detail_margin_pic = 2131296462;
    public static final int xmui_chat_msg_single_link_detail_max_width = 2131296463;
    public static final int xmui_chat_msg_single_link_detail_text_size = 2131296464;
    public static final int xmui_chat_msg_single_link_pic_margin_title = 2131296465;
    public static final int xmui_chat_msg_single_link_pic_size = 2131296466;
    public static final int xmui_chat_msg_single_link_pub_pic_size = 2131296467;
    public static final int xmui_chat_msg_single_link_read_all = 2131296468;
    public static final int xmui_chat_msg_single_link_title_max_width = 2131296469;
    public static final int xmui_chat_msg_single_link_title_text_size = 2131296470;
    public static final int xmui_chat_msg_status_layout_margin_content = 2131296471;
    /**
     * Assigned 2131296472 in the static block, keeping the run from 2131296471 to 2131296473
     * unbroken.
     */
    public static final int xmui_chat_msg_text_padding_top;
    public static final int xmui_chat_msg_time_layout_margin_bottom = 2131296473;
    public static final int xmui_chat_msg_time_layout_margin_top = 2131296474;
    public static final int xmui_chat_msg_time_txt_margin = 2131296475;
    public static final int xmui_chat_msg_time_txt_size = 2131296476;
    public static final int xmui_chat_msg_top_margin_nick = 2131296477;
    public static final int xmui_chat_msg_vcard_content_detail_margin_nick = 2131296478;
    public static final int xmui_chat_msg_vcard_content_nick_margin_portrait = 2131296479;
    public static final int xmui_chat_msg_vcard_content_nick_size = 2131296480;
    public static final int xmui_chat_msg_vcard_content_portrait_size = 2131296481;
    public static final int xmui_chat_msg_voice_padding_top = 2131296482;
    public static final int xmui_chat_multi_richcard_head_height = 2131296483;
    public static final int xmui_chat_multi_richcard_head_title_padding = 2131296484;
    public static final int xmui_chat_multi_richcard_head_width = 2131296485;
    public static final int xmui_chat_multi_richcard_item_height = 2131296486;
    public static final int xmui_chat_multi_richcard_item_margin = 2131296487;
    public static final int xmui_chat_multi_richcard_item_title_margin_bottom = 2131296488;
    public static final int xmui_chat_multi_richcard_item_title_margin_right = 2131296489;
    public static final int xmui_chat_multi_richcard_item_title_margin_top = 2131296490;
    public static final int xmui_chat_multi_richcard_item_width = 2131296491;
    public static final int xmui_chat_txt_msg_txt_size = 2131296492;
    public static final int xmui_chat_video_bottom_tv_margin = 2131296493;
    public static final int xmui_chat_video_bottom_tv_size = 2131296494;
    public static final int xmui_chat_video_height_default = 2131296495;
    public static final int xmui_chat_video_round_progressbar_size = 2131296496;
    public static final int xmui_chat_video_width_default = 2131296497;
    public static final int xmui_chat_voice_dur_margin_content = 2131296498;
    public static final int xmui_chat_voice_dur_text_size = 2131296499;
    public static final int xmui_chat_voice_unread_margin_content = 2131296500;
    /**
     * This and the next field are the last values set in declarations; the six names after them
     * continue the count from 2131296503 through 2131296508 in the static block.
     */
    public static final int xmui_round_progress_frame = 2131296501;
    public static final int xmui_separator_height_default = 2131296502;
    public static final int xmui_smiley_bound;
    public static final int xmui_smileys_container_tab_width;
    public static final int xmui_smileys_page_margin;
    public static final int xmui_submenu_margin;
    public static final int xmui_voice_width_high_density;
    public static final int xmui_voice_width_low_density;

    static {
        xmui_chat_location_height = 2131296407;
        xmui_chat_location_width = 2131296412;
        xmui_chat_msg_content_padding = 2131296437;
        xmui_chat_msg_content_padding_corner = 2131296438;
        xmui_chat_msg_full_content_padding = 2131296454;
        xmui_chat_msg_full_content_padding_corner = 2131296455;
        xmui_chat_msg_text_padding_top = 2131296472;
        // From here to the end the static block covers the tail of the sequence, one step per
        // line, ending at 2131296508, the largest value in the table.
        xmui_smiley_bound = 2131296503;
        xmui_smileys_container_tab_width = 2131296504;
        xmui_smileys_page_margin = 2131296505;
        xmui_submenu_margin = 2131296506;
        xmui_voice_width_high_density = 2131296507;
        xmui_voice_width_low_density = 2131296508;
    }
}
