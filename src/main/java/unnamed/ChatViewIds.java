/*
 * Holds int view ids for chat message views, the input panel and menu, the recording popup, the
 * smiley widgets, and a set of ids that share names with layout and drawing terms. Each is a
 * static final int, so Java copies the value into every class that reads it, and a changed value
 * reaches those classes only when they are recompiled.
 */
package unnamed;

final public class ChatViewIds {

    /**
     * The chat message ids from here to xmui_tv_chat_long_text_link cover 0x7f0f037b to 0x7f0f03c3
     * with a single gap at 0x7f0f03aa, which carditem fills further down. The declaration order
     * does not follow value order.
     */
    public static final int xmui_ll_chat_calendar_detail = 0x7f0f0384;
    public static final int xmui_view_chat_calendar_top_seperator = 0x7f0f0383;
    public static final int xmui_tv_chat_calendar_title = 0x7f0f0382;
    public static final int xmui_tv_chat_calendar_location = 0x7f0f0385;
    public static final int xmui_tv_chat_calendar_begin = 0x7f0f0386;
    public static final int xmui_tv_chat_calendar_end = 0x7f0f0387;
    /**
     * xmui_tv_chat_calendar_members (0x7f0f0389) is declared before its container
     * xmui_ll_calendar_detail_members (0x7f0f0388) but has the higher value.
     */
    public static final int xmui_tv_chat_calendar_members = 0x7f0f0389;
    public static final int xmui_ll_calendar_detail_members = 0x7f0f0388;
    public static final int xmui_ll_calendar_detail_remark = 0x7f0f038a;
    public static final int xmui_tv_chat_calendar_remind = 0x7f0f038b;
    public static final int xmui_view_chat_calendar_bottom_seperator = 0x7f0f038c;
    public static final int xmui_tv_chat_calendar_extra = 0x7f0f038d;

    public static final int xmui_tv_chat_custom_title = 0x7f0f038e;
    public static final int xmui_view_chat_custom_top_separator = 0x7f0f038f;
    public static final int xmui_tv_chat_custom_content_title = 0x7f0f0390;
    public static final int xmui_tv_chat_custom_content = 0x7f0f0391;
    public static final int xmui_view_chat_custom_bottom_separator = 0x7f0f0392;
    /**
     * In the custom card ids, the link row (0x7f0f0393 and 0x7f0f0394) comes before the unread and
     * read-icon views in value, which is the reverse of the order declared here.
     */
    public static final int xmui_tv_chat_custom_read_icon = 0x7f0f0396;
    public static final int xmui_iv_chat_custom_unread = 0x7f0f0395;
    public static final int xmui_rl_chat_custom_link = 0x7f0f0393;
    public static final int xmui_tv_chat_custom_link = 0x7f0f0394;
    public static final int xmui_iv_chat_emotion = 0x7f0f0397;
    public static final int xmui_tv_chat_emotion_default = 0x7f0f0398;
    public static final int xmui_tv_chat_event_text = 0x7f0f0399;
    public static final int xmui_iv_chat_file_pic = 0x7f0f039a;
    public static final int xmui_tv_chat_file_name = 0x7f0f039b;
    public static final int xmui_tv_chat_file_size = 0x7f0f039c;
    public static final int xmui_rl_chatmsg_content = 0x7f0f03a1;
    public static final int xmui_tv_chat_msg_nick = 0x7f0f03a0;
    public static final int xmui_rl_chatmsg_frame_right_msg_content = 0x7f0f03a2;
    /**
     * Unlike its neighbours, this id has no xmui_ prefix, so any lookup by name must use the name
     * exactly as it stands.
     */
    public static final int cb_forward_checkbox = 0x7f0f039d;
    public static final int xmui_img_chat_msg_portrait_rl = 0x7f0f039e;
    public static final int xmui_img_chat_msg_portrait = 0x7f0f039f;
    public static final int xmui_rl_chat_msg_cancel_status = 0x7f0f03a3;
    public static final int xmui_tv_chat_msg_cancel_status = 0x7f0f03a5;
    public static final int xmui_progress_chat_msg_canceling = 0x7f0f03a4;
    /**
     * The sending progress, failed icon and time ids (0x7f0f037e to 0x7f0f0381) sit below the
     * calendar ids in value, even though they are declared among the frame ids.
     */
    public static final int xmui_progress_chat_msg_sendding = 0x7f0f037f;
    public static final int xmui_img_chat_msg_send_failed = 0x7f0f037e;
    public static final int xmui_tv_chat_msg_time = 0x7f0f0381;
    public static final int xmui_rl_chat_msg_time = 0x7f0f0380;
    public static final int xmui_iv_chat_location = 0x7f0f03a7;
    public static final int xmui_tv_chat_location = 0x7f0f03a8;
    public static final int xmui_img_multi_item = 0x7f0f03ab;
    public static final int xmui_img_multi_item_separator = 0x7f0f03ac;
    public static final int xmui_chat_message_fail_tip_text = 0x7f0f03a6;
    public static final int xmui_ll_multi_richcard = 0x7f0f03a9;
    public static final int xmui_img_chat_pic = 0x7f0f03ad;
    public static final int xmui_img_chat_single_link_pic = 0x7f0f03af;
    public static final int xmui_img_chat_single_link_detail = 0x7f0f03b0;
    public static final int xmui_tv_chat_single_link_title = 0x7f0f03ae;
    public static final int xmui_rl_chat_msg_single_link_content = 0x7f0f03b1;
    public static final int xmui_tv_chat_txt_msg = 0x7f0f03b2;
    public static final int xmui_img_chat_vcard_content_portrait = 0x7f0f03b3;
    public static final int xmui_tv_chat_vcard_content_nick = 0x7f0f03b4;
    public static final int xmui_rl_chat_video_screenshot = 0x7f0f03b5;
    public static final int xmui_iv_chat_video_screenshot = 0x7f0f03b6;
    public static final int xmui_iv_chat_video_icon = 0x7f0f03b7;
    public static final int progress_chat_video_download = 0x7f0f03b8;
    public static final int xmui_rl_chat_video_bottom_bar = 0x7f0f03b9;
    public static final int xmui_tv_chat_video_size = 0x7f0f03ba;
    public static final int xmui_tv_chat_video_dur = 0x7f0f03bb;
    public static final int xmui_rl_chat_video_surface = 0x7f0f03bc;
    public static final int xmui_surface_chat_video = 0x7f0f03bd;
    public static final int xmui_surface_chat_video_img = 0x7f0f03be;
    /**
     * The voice ids run from 0x7f0f03bf to 0x7f0f03c3. The padding container (0x7f0f03c0) is
     * declared after the duration and unread views, even though its value is lower.
     */
    public static final int xmui_rl_chat_msg_voice_content = 0x7f0f03bf;
    public static final int xmui_img_chat_msg_voice = 0x7f0f03c1;
    public static final int xmui_tv_chat_voice_dur = 0x7f0f03c2;
    public static final int xmui_iv_chat_voice_unread = 0x7f0f03c3;
    public static final int xmui_rl_chat_msg_voice_padding = 0x7f0f03c0;
    /**
     * The long text ids take the lowest values of this run, 0x7f0f037b to 0x7f0f037d.
     */
    public static final int xmui_tv_chat_long_text_describe = 0x7f0f037b;
    public static final int xmui_tv_chat_long_text_more = 0x7f0f037c;
    public static final int xmui_tv_chat_long_text_link = 0x7f0f037d;

    // input panel & menu
    public static final int arrow = 0x7f0f02e6;
    /**
     * menu, menu_to_text_switcher, arrow and text sit at 0x7f0f02e5 to 0x7f0f02e9, far from the
     * xmui_ run. No id in this class uses 0x7f0f02e7.
     */
    public static final int menu = 0x7f0f02e9;
    public static final int menu_to_text_switcher = 0x7f0f02e8;

    /**
     * send, edit, indicator and title take scattered low values such as 0x7f0f00ed and 0x7f0f006f,
     * outside the ranges of the xmui_ ids.
     */
    public static final int send = 0x7f0f00ed;
    public static final int text = 0x7f0f02e5;
    public static final int edit = 0x7f0f010c;

    public static final int indicator = 0x7f0f00f0;
    public static final int title = 0x7f0f006f;

    /**
     * The input panel, recording and smiley tab ids fill 0x7f0f03c4 to 0x7f0f03e0 without gaps,
     * starting right after the voice ids end at 0x7f0f03c3. Each of the 29 values appears exactly
     * once.
     */
    public static final int input_panel = 0x7f0f03c4;
    public static final int input_area = 0x7f0f03cc;
    public static final int plugin_gridview = 0x7f0f03d1;
    /**
     * none holds the id value 0x7f0f0034, not null and not zero.
     */
    public static final int none = 0x7f0f0034;
    public static final int tips = 0x7f0f0227;
    public static final int control_area = 0x7f0f03c5;
    public static final int volume_tips = 0x7f0f03d4;
    public static final int volume = 0x7f0f03d5;
    public static final int plugin_icon = 0x7f0f03cf;
    /**
     * carditem (0x7f0f03aa) fills the one gap in the chat message run, between
     * xmui_ll_multi_richcard and xmui_img_multi_item.
     */
    public static final int carditem = 0x7f0f03aa;
    public static final int prepare = 0x7f0f03d3;
    public static final int remain_time_tip = 0x7f0f03d6;
    public static final int submenu_items = 0x7f0f035b;
    /**
     * center through focusCrop take the consecutive values 0x7f0f0046 to 0x7f0f004d. They are
     * plain ints, not ImageView.ScaleType values.
     */
    public static final int center = 0x7f0f0046;
    public static final int centerCrop = 0x7f0f0047;
    public static final int centerInside = 0x7f0f0048;
    public static final int fitCenter = 0x7f0f0049;
    public static final int fitEnd = 0x7f0f004a;
    public static final int fitStart = 0x7f0f004b;
    public static final int fitXY = 0x7f0f004c;
    public static final int focusCrop = 0x7f0f004d;
    /**
     * LEFT and RIGHT are the ids 0x7f0f003c and 0x7f0f003d, which differ from Gravity.LEFT (3) and
     * Gravity.RIGHT (5).
     */
    public static final int LEFT = 0x7f0f003c;
    public static final int RIGHT = 0x7f0f003d;
    /**
     * GONE, INVISIBLE and VISIBLE are the ids 0x7f0f0039 to 0x7f0f003b, which differ from
     * View.GONE (8), View.INVISIBLE (4) and View.VISIBLE (0).
     */
    public static final int VISIBLE = 0x7f0f003b;
    public static final int GONE = 0x7f0f0039;
    public static final int INVISIBLE = 0x7f0f003a;
    /**
     * FILL and STROKE are the ids 0x7f0f005f and 0x7f0f0060. They are plain ints, not Paint.Style
     * values.
     */
    public static final int FILL = 0x7f0f005f;
    public static final int STROKE = 0x7f0f0060;
    public static final int text_to_menu_switcher = 0x7f0f03c6;
    public static final int text_to_menu_separator = 0x7f0f03c7;
    public static final int open_plugins = 0x7f0f03c8;
    public static final int open_smiley = 0x7f0f03c9;
    public static final int send_area = 0x7f0f03ca;
    public static final int record_btn = 0x7f0f03cd;
    public static final int change_input_mode = 0x7f0f03cb;
    public static final int menu_to_text_switcher_divider = 0x7f0f03ce;
    public static final int plugin_name = 0x7f0f03d0;
    public static final int cancel_tips = 0x7f0f03d9;
    public static final int remain_time = 0x7f0f03d7;
    public static final int record_cancel = 0x7f0f03d8;
    public static final int warn_tips = 0x7f0f03db;
    public static final int record_warn = 0x7f0f03da;
    public static final int extra_panel = 0x7f0f03de;
    public static final int extra_panel_layout = 0x7f0f03dd;
    public static final int operation_panel = 0x7f0f03dc;
    public static final int tab = 0x7f0f03df;
    public static final int smileys_layout = 0x7f0f03e0;
    public static final int record_volume = 0x7f0f03d2;

    // widget
    public static final int gridview = 0x7f0f0234;
    /**
     * pager (0x7f0f00ef) sits right next to indicator (0x7f0f00f0), while gridview (0x7f0f0234)
     * lies far apart from both.
     */
    public static final int pager = 0x7f0f00ef;

    // smiley popup
    public static final int smiley_icon = 0x7f0f0379;
    /**
     * smiley_icon and smiley_name are 0x7f0f0379 and 0x7f0f037a, just below the long text ids,
     * which start at 0x7f0f037b.
     */
    public static final int smiley_name = 0x7f0f037a;

}
