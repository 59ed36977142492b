/*
 * Holds int identifiers for dimension resources, not the measurements themselves. Code passes one
 * of these to an Android Resources lookup such as getDimension, getDimensionPixelSize or
 * getDimensionPixelOffset. That lookup resolves it against the current screen density and
 * configuration to an actual size. The class keeps no state and has no methods: every field is a
 * static final int initialised from a literal, so javac copies the value into each caller, and a
 * changed value reaches only callers that are recompiled. Every field shares the 0x7f09 prefix,
 * which in the platform's package byte, type byte and entry index layout marks one package and one
 * resource type.
 */
package com.sankuai.xmpp;

/**
 * Final and made only of static constants, so nothing can subclass it and no field can change at
 * runtime; callers read the fields directly through the class name, as in R$dimen.margin_10dp,
 * without creating an instance.
 */
public final class R$dimen
{

    /**
     * Worked split of an identifier: 0x7f09000c is package byte 0x7f, type byte 0x09 and entry
     * index 0x000c, which is 12. The resource table is keyed by this whole number, so the field
     * name itself plays no part in the runtime lookup.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f09000c;
    /**
     * Identifiers are not in name order: this field is entry 1 while its alphabetical neighbour
     * above is entry 12. Code must never derive one identifier from another by adding or
     * subtracting offsets.
     */
    public static final int abc_action_bar_default_height_material = 0x7f090001;
    public static final int abc_action_bar_default_padding_end_material = 0x7f09000d;
    public static final int abc_action_bar_default_padding_start_material = 0x7f09000e;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f090011;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7f090012;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7f090013;
    /**
     * getDimensionPixelSize on this identifier returns whole pixels rounded from the
     * density-scaled value, while getDimension returns the unrounded float. Callers that add
     * several such sizes should choose one of the two consistently, or the totals can drift by a
     * pixel.
     */
    public static final int abc_action_bar_progress_bar_size = 0x7f090002;
    public static final int abc_action_bar_stacked_max_height = 0x7f090014;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f090015;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f090016;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f090017;
    public static final int abc_action_button_min_height_material = 0x7f090018;
    public static final int abc_action_button_min_width_material = 0x7f090019;
    public static final int abc_action_button_min_width_overflow_material = 0x7f09001a;
    /**
     * Entry 0x0000, the lowest index among these fields; the highest is 0x00fc on
     * xmui_voice_width_low_density at the end of the class.
     */
    public static final int abc_alert_dialog_button_bar_height = 0x7f090000;
    public static final int abc_button_inset_horizontal_material = 0x7f09001b;
    public static final int abc_button_inset_vertical_material = 0x7f09001c;
    public static final int abc_button_padding_horizontal_material = 0x7f09001d;
    public static final int abc_button_padding_vertical_material = 0x7f09001e;
    public static final int abc_config_prefDialogWidth = 0x7f090005;
    public static final int abc_control_corner_material = 0x7f09001f;
    public static final int abc_control_inset_material = 0x7f090020;
    public static final int abc_control_padding_material = 0x7f090021;
    public static final int abc_dialog_list_padding_vertical_material = 0x7f090022;
    public static final int abc_dialog_min_width_major = 0x7f090023;
    public static final int abc_dialog_min_width_minor = 0x7f090024;
    public static final int abc_dialog_padding_material = 0x7f090025;
    public static final int abc_dialog_padding_top_material = 0x7f090026;
    /**
     * The alpha in this name is not reflected by anything in the constant; it is only an
     * identifier in the dimension table, and what number the caller gets back depends on which
     * Resources method it passes the identifier to.
     */
    public static final int abc_disabled_alpha_material_dark = 0x7f090027;
    public static final int abc_disabled_alpha_material_light = 0x7f090028;
    public static final int abc_dropdownitem_icon_width = 0x7f090029;
    public static final int abc_dropdownitem_text_padding_left = 0x7f09002a;
    public static final int abc_dropdownitem_text_padding_right = 0x7f09002b;
    public static final int abc_edit_text_inset_bottom_material = 0x7f09002c;
    public static final int abc_edit_text_inset_horizontal_material = 0x7f09002d;
    public static final int abc_edit_text_inset_top_material = 0x7f09002e;
    public static final int abc_floating_window_z = 0x7f09002f;
    public static final int abc_list_item_padding_horizontal_material = 0x7f090030;
    public static final int abc_panel_menu_list_width = 0x7f090031;
    public static final int abc_search_view_preferred_width = 0x7f090032;
    public static final int abc_search_view_text_min_width = 0x7f090006;
    public static final int abc_switch_padding = 0x7f09000f;
    public static final int abc_text_size_body_1_material = 0x7f090033;
    public static final int abc_text_size_body_2_material = 0x7f090034;
    public static final int abc_text_size_button_material = 0x7f090035;
    public static final int abc_text_size_caption_material = 0x7f090036;
    public static final int abc_text_size_display_1_material = 0x7f090037;
    public static final int abc_text_size_display_2_material = 0x7f090038;
    public static final int abc_text_size_display_3_material = 0x7f090039;
    public static final int abc_text_size_display_4_material = 0x7f09003a;
    public static final int abc_text_size_headline_material = 0x7f09003b;
    public static final int abc_text_size_large_material = 0x7f09003c;
    public static final int abc_text_size_medium_material = 0x7f09003d;
    public static final int abc_text_size_menu_material = 0x7f09003e;
    public static final int abc_text_size_small_material = 0x7f09003f;
    public static final int abc_text_size_subhead_material = 0x7f090040;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f090003;
    public static final int abc_text_size_title_material = 0x7f090041;
    public static final int abc_text_size_title_material_toolbar = 0x7f090004;
    /**
     * Because every field is a compile-time constant, an identifier like this one can appear as a
     * case label in a switch over resource ids, which a non-constant field could not.
     */
    public static final int activity_horizontal_margin = 0x7f090010;
    public static final int activity_vertical_margin = 0x7f090042;
    public static final int atme_message_unread_margintop = 0x7f090043;
    public static final int avatar_corner_radius_default = 0x7f090044;
    public static final int borrow_conference_menu_height = 0x7f090045;
    public static final int chat_list_menu_margintop = 0x7f090046;
    public static final int default_circle_indicator_radius = 0x7f090047;
    public static final int default_circle_indicator_stroke_width = 0x7f090048;
    public static final int default_line_indicator_gap_width = 0x7f090049;
    public static final int default_line_indicator_line_width = 0x7f09004a;
    public static final int default_line_indicator_stroke_width = 0x7f09004b;
    public static final int default_title_indicator_clip_padding = 0x7f09004c;
    public static final int default_title_indicator_footer_indicator_height = 0x7f09004d;
    public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f09004e;
    public static final int default_title_indicator_footer_line_height = 0x7f09004f;
    public static final int default_title_indicator_footer_padding = 0x7f090050;
    public static final int default_title_indicator_text_size = 0x7f090051;
    public static final int default_title_indicator_title_padding = 0x7f090052;
    public static final int default_title_indicator_top_padding = 0x7f090053;
    public static final int dialog_fixed_height_major = 0x7f090007;
    public static final int dialog_fixed_height_minor = 0x7f090008;
    public static final int dialog_fixed_width_major = 0x7f090009;
    public static final int dialog_fixed_width_minor = 0x7f09000a;
    public static final int dialog_message_padding = 0x7f090054;
    public static final int disabled_alpha_material_dark = 0x7f090055;
    public static final int disabled_alpha_material_light = 0x7f090056;
    public static final int edit_picture_guide_margintop = 0x7f090057;
    public static final int edit_work_report_height = 0x7f090058;
    public static final int empty_view_margin_top = 0x7f090059;
    public static final int header_footer_left_right_padding = 0x7f09005a;
    public static final int header_footer_top_bottom_padding = 0x7f09005b;
    public static final int highlight_alpha_material_colored = 0x7f09005c;
    public static final int highlight_alpha_material_dark = 0x7f09005d;
    public static final int highlight_alpha_material_light = 0x7f09005e;
    public static final int img_corner_radius = 0x7f09005f;
    public static final int indicator_internal_padding = 0x7f090060;
    public static final int indicator_right_padding = 0x7f090061;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f090062;
    public static final int letter_size = 0x7f09000b;
    public static final int location_name_on_map_max_width = 0x7f090063;
    /**
     * The 10dp in this name is not enforced by the constant. Only the resource table entry for
     * 0x7f090064 decides the measurement, so a changed size must be made there and the name then
     * no longer guarantees the value.
     */
    public static final int margin_10dp = 0x7f090064;
    public static final int margin_15dp = 0x7f090065;
    public static final int margin_16dp = 0x7f090066;
    public static final int margin_5dp = 0x7f090067;
    public static final int meeting_bottom_more_height = 0x7f090068;
    public static final int meeting_bottom_padding = 0x7f090069;
    public static final int meeting_message_height = 0x7f09006a;
    public static final int meeting_top_btn_height = 0x7f09006b;
    public static final int meeting_top_btn_width = 0x7f09006c;
    public static final int muc_gridview_padding_botton = 0x7f09006d;
    public static final int muc_gridview_padding_left = 0x7f09006e;
    public static final int muc_gridview_padding_top = 0x7f09006f;
    public static final int new_message_unread_marginbottom = 0x7f090070;
    public static final int new_message_unread_marginright = 0x7f090071;
    public static final int notification_large_icon_height = 0x7f090072;
    public static final int notification_large_icon_width = 0x7f090073;
    public static final int notification_subtext_size = 0x7f090074;
    public static final int old_message_unread_margintop = 0x7f090075;
    public static final int old_message_unread_padding = 0x7f090076;
    public static final int order_conference_topic_height = 0x7f090077;
    public static final int peerinfo_listitem_marginright = 0x7f090078;
    public static final int picture_message_max_side = 0x7f090079;
    public static final int picture_paint_width_normal = 0x7f09007a;
    public static final int picture_paint_width_small = 0x7f09007b;
    public static final int picture_paint_width_smaller = 0x7f09007c;
    public static final int select_conference_room_date_width = 0x7f09007d;
    public static final int select_peers_header_transfer_paddingRight = 0x7f09007e;
    public static final int select_peers_header_transfer_paddingleft = 0x7f09007f;
    public static final int selected_avatar_height = 0x7f090080;
    public static final int selected_avatar_margin = 0x7f090081;
    public static final int selected_avatar_width = 0x7f090082;
    public static final int slide_dialog_default_spacing_height = 0x7f090083;
    public static final int slide_dialog_spacing_height_above_cancel = 0x7f090084;
    public static final int slide_dialog_spacing_height_below_title = 0x7f090085;
    public static final int submenu_margin = 0x7f090086;
    /**
     * For a text size, getDimension returns pixels already scaled for density and font scale.
     * Passing that result to TextView.setTextSize therefore needs the TypedValue.COMPLEX_UNIT_PX
     * unit rather than the default sp unit, or the scaling is applied twice.
     */
    public static final int text_size_14 = 0x7f090087;
    public static final int text_size_16 = 0x7f090088;
    /**
     * This and the low-density entry on the next line are two separate identifiers, each resolved
     * on its own by the resource system. Which of the two applies on a given screen is decided by
     * whichever caller picks one of them.
     */
    public static final int voice_message_min_width_high_density = 0x7f090089;
    public static final int voice_message_min_width_low_density = 0x7f09008a;
    public static final int water_text_size = 0x7f09008b;
    public static final int xmui_chat_emotion_tv_size = 0x7f09008c;
    public static final int xmui_chat_event_text_size = 0x7f09008d;
    public static final int xmui_chat_file_detail_layout_margin_icon = 0x7f09008e;
    public static final int xmui_chat_file_min_width = 0x7f09008f;
    public static final int xmui_chat_file_name = 0x7f090090;
    public static final int xmui_chat_file_name_max_width = 0x7f090091;
    public static final int xmui_chat_file_name_size = 0x7f090092;
    public static final int xmui_chat_file_size = 0x7f090093;
    /**
     * getDimensionPixelOffset truncates the scaled value toward zero, while getDimensionPixelSize
     * rounds it and returns at least one pixel for any nonzero size. Reading this and the next
     * entry with different methods can shift a bound by one pixel.
     */
    public static final int xmui_chat_image_max_size = 0x7f090094;
    public static final int xmui_chat_image_min_size = 0x7f090095;
    public static final int xmui_chat_location_bottom_tv_size = 0x7f090096;
    public static final int xmui_chat_location_height = 0x7f090097;
    public static final int xmui_chat_location_tv_padding_bottom = 0x7f090098;
    public static final int xmui_chat_location_tv_padding_left = 0x7f090099;
    public static final int xmui_chat_location_tv_padding_right = 0x7f09009a;
    public static final int xmui_chat_location_tv_padding_top = 0x7f09009b;
    public static final int xmui_chat_location_width = 0x7f09009c;
    public static final int xmui_chat_long_text_link = 0x7f09009d;
    public static final int xmui_chat_long_text_link_margin_top = 0x7f09009e;
    public static final int xmui_chat_long_text_max_width = 0x7f09009f;
    public static final int xmui_chat_long_text_more = 0x7f0900a0;
    public static final int xmui_chat_long_text_more_margin_top = 0x7f0900a1;
    public static final int xmui_chat_msg_calendar_detail_item_margin_top = 0x7f0900a2;
    public static final int xmui_chat_msg_calendar_detail_key_margin_value = 0x7f0900a3;
    public static final int xmui_chat_msg_calendar_detail_key_size = 0x7f0900a4;
    public static final int xmui_chat_msg_calendar_detail_value_line_spacing = 0x7f0900a5;
    public static final int xmui_chat_msg_calendar_detail_value_size = 0x7f0900a6;
    public static final int xmui_chat_msg_calendar_extra = 0x7f0900a7;
    public static final int xmui_chat_msg_calendar_extra_margin = 0x7f0900a8;
    public static final int xmui_chat_msg_calendar_separator_margin = 0x7f0900a9;
    public static final int xmui_chat_msg_calendar_title_max_width = 0x7f0900aa;
    public static final int xmui_chat_msg_calendar_title_size = 0x7f0900ab;
    public static final int xmui_chat_msg_calendar_top_detail_margin_separator = 0x7f0900ac;
    public static final int xmui_chat_msg_calendar_top_separator_height = 0x7f0900ad;
    public static final int xmui_chat_msg_cancel_status_margin_right = 0x7f0900ae;
    public static final int xmui_chat_msg_cancel_status_margin_top = 0x7f0900af;
    public static final int xmui_chat_msg_cancel_status_text_margin_left = 0x7f0900b0;
    public static final int xmui_chat_msg_cancel_status_text_size = 0x7f0900b1;
    public static final int xmui_chat_msg_canceling_anim_size = 0x7f0900b2;
    /**
     * Max and min content widths are distinct identifiers, entries 0xb3 and 0xb4. Nothing in this
     * class links their values, so any clamping between them is done by the caller with whatever
     * the resource table yields.
     */
    public static final int xmui_chat_msg_content_max_width = 0x7f0900b3;
    public static final int xmui_chat_msg_content_min_width = 0x7f0900b4;
    public static final int xmui_chat_msg_content_padding = 0x7f0900b5;
    public static final int xmui_chat_msg_content_padding_corner = 0x7f0900b6;
    public static final int xmui_chat_msg_custom_content_line_spacing = 0x7f0900b7;
    public static final int xmui_chat_msg_custom_content_margin_top = 0x7f0900b8;
    public static final int xmui_chat_msg_custom_content_title_margin_top = 0x7f0900b9;
    public static final int xmui_chat_msg_custom_content_title_size = 0x7f0900ba;
    public static final int xmui_chat_msg_custom_link_margin_top = 0x7f0900bb;
    public static final int xmui_chat_msg_custom_link_max_width = 0x7f0900bc;
    public static final int xmui_chat_msg_custom_link_size = 0x7f0900bd;
    public static final int xmui_chat_msg_custom_separator_margin = 0x7f0900be;
    public static final int xmui_chat_msg_custom_title_max_width = 0x7f0900bf;
    public static final int xmui_chat_msg_custom_title_size = 0x7f0900c0;
    public static final int xmui_chat_msg_custom_unread_point_margin = 0x7f0900c1;
    public static final int xmui_chat_msg_custom_unread_point_size = 0x7f0900c2;
    public static final int xmui_chat_msg_fail_tip_margin_right = 0x7f0900c3;
    public static final int xmui_chat_msg_fail_tip_margin_top = 0x7f0900c4;
    public static final int xmui_chat_msg_fail_tip_size = 0x7f0900c5;
    public static final int xmui_chat_msg_full_content_padding = 0x7f0900c6;
    public static final int xmui_chat_msg_full_content_padding_corner = 0x7f0900c7;
    public static final int xmui_chat_msg_layout_padding = 0x7f0900c8;
    public static final int xmui_chat_msg_margin_portrait = 0x7f0900c9;
    public static final int xmui_chat_msg_nick_margin_left = 0x7f0900ca;
    public static final int xmui_chat_msg_nick_size = 0x7f0900cb;
    public static final int xmui_chat_msg_portrait_size = 0x7f0900cc;
    /**
     * Identifiers are referenced by exact field name, so renaming a field here breaks every caller
     * that reads it. The integer value only stays meaningful as long as the resource table keeps
     * this entry at index 0xcd.
     */
    public static final int xmui_chat_msg_sendding_progress_size = 0x7f0900cd;
    public static final int xmui_chat_msg_single_link_detail_margin_pic = 0x7f0900ce;
    public static final int xmui_chat_msg_single_link_detail_max_width = 0x7f0900cf;
    public static final int xmui_chat_msg_single_link_detail_text_size = 0x7f0900d0;
    public static final int xmui_chat_msg_single_link_pic_margin_title = 0x7f0900d1;
    public static final int xmui_chat_msg_single_link_pic_size = 0x7f0900d2;
    public static final int xmui_chat_msg_single_link_pub_pic_size = 0x7f0900d3;
    public static final int xmui_chat_msg_single_link_read_all = 0x7f0900d4;
    public static final int xmui_chat_msg_single_link_title_max_width = 0x7f0900d5;
    public static final int xmui_chat_msg_single_link_title_text_size = 0x7f0900d6;
    public static final int xmui_chat_msg_status_layout_margin_content = 0x7f0900d7;
    public static final int xmui_chat_msg_text_padding_top = 0x7f0900d8;
    public static final int xmui_chat_msg_time_layout_margin_bottom = 0x7f0900d9;
    public static final int xmui_chat_msg_time_layout_margin_top = 0x7f0900da;
    public static final int xmui_chat_msg_time_txt_margin = 0x7f0900db;
    public static final int xmui_chat_msg_time_txt_size = 0x7f0900dc;
    public static final int xmui_chat_msg_top_margin_nick = 0x7f0900dd;
    public static final int xmui_chat_msg_vcard_content_detail_margin_nick = 0x7f0900de;
    public static final int xmui_chat_msg_vcard_content_nick_margin_portrait = 0x7f0900df;
    public static final int xmui_chat_msg_vcard_content_nick_size = 0x7f0900e0;
    public static final int xmui_chat_msg_vcard_content_portrait_size = 0x7f0900e1;
    public static final int xmui_chat_msg_voice_padding_top = 0x7f0900e2;
    public static final int xmui_chat_multi_richcard_head_height = 0x7f0900e3;
    public static final int xmui_chat_multi_richcard_head_title_padding = 0x7f0900e4;
    public static final int xmui_chat_multi_richcard_head_width = 0x7f0900e5;
    public static final int xmui_chat_multi_richcard_item_height = 0x7f0900e6;
    public static final int xmui_chat_multi_richcard_item_margin = 0x7f0900e7;
    public static final int xmui_chat_multi_richcard_item_title_margin_bottom = 0x7f0900e8;
    public static final int xmui_chat_multi_richcard_item_title_margin_right = 0x7f0900e9;
    public static final int xmui_chat_multi_richcard_item_title_margin_top = 0x7f0900ea;
    public static final int xmui_chat_multi_richcard_item_width = 0x7f0900eb;
    public static final int xmui_chat_txt_msg_txt_size = 0x7f0900ec;
    public static final int xmui_chat_video_bottom_tv_margin = 0x7f0900ed;
    public static final int xmui_chat_video_bottom_tv_size = 0x7f0900ee;
    public static final int xmui_chat_video_height_default = 0x7f0900ef;
    public static final int xmui_chat_video_round_progressbar_size = 0x7f0900f0;
    public static final int xmui_chat_video_width_default = 0x7f0900f1;
    public static final int xmui_chat_voice_dur_margin_content = 0x7f0900f2;
    public static final int xmui_chat_voice_dur_text_size = 0x7f0900f3;
    public static final int xmui_chat_voice_unread_margin_content = 0x7f0900f4;
    public static final int xmui_round_progress_frame = 0x7f0900f5;
    /**
     * Entry 0xf6. The lookup throws Resources.NotFoundException if the running resource table has
     * no dimension under this identifier, so it must stay in step with the table it came from.
     */
    public static final int xmui_separator_height_default = 0x7f0900f6;
    public static final int xmui_smiley_bound = 0x7f0900f7;
    public static final int xmui_smileys_container_tab_width = 0x7f0900f8;
    public static final int xmui_smileys_page_margin = 0x7f0900f9;
    public static final int xmui_submenu_margin = 0x7f0900fa;
    public static final int xmui_voice_width_high_density = 0x7f0900fb;
    /**
     * Last field and highest index, 0x7f0900fc. Between 0x7f090000 and here the class declares 253
     * fields, matching the 253 indices from 0x00 to 0xfc.
     */
    public static final int xmui_voice_width_low_density = 0x7f0900fc;

    /**
     * Public no-argument constructor that does nothing; an instance carries no data because every
     * field is static.
     */
    public R$dimen()
    {
    }
}
