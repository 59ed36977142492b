/*
 * Holds int layout ids for chat message contents, the left and right message frames, the input,
 * menu and plugin panels, the recording popup and the smiley picker. The 39 values form one
 * unbroken run from 0x7f0400f9 to 0x7f04011f, and no value appears twice, but the declarations do
 * not follow numeric order. Each is a static final int, so Java copies the value into every class
 * that reads it, and a changed value reaches those classes only when they are recompiled.
 */
package unnamed;

final public class ChatLayoutIds {

    public static final int xmui_chatmsg_calendar_content = 0x7f0400fd;

    public static final int xmui_chatmsg_custom_content = 0x7f0400fe;
    public static final int xmui_chatmsg_emotion_content = 0x7f0400ff;
    public static final int xmui_chatmsg_event = 0x7f040100;
    public static final int xmui_chatmsg_file_content = 0x7f040101;
    public static final int xmui_chatmsg_frame_left = 0x7f040102;
    public static final int xmui_chatmsg_frame_right = 0x7f040103;
    public static final int xmui_chatmsg_location_content = 0x7f040104;
    public static final int xmui_chatmsg_multi_link_pub = 0x7f040105;
    public static final int xmui_chatmsg_multi_richcard_head = 0x7f040106;
    public static final int xmui_chatmsg_multi_richcard_item = 0x7f040107;
    public static final int xmui_chatmsg_pic_content = 0x7f040108;
    /**
     * xmui_chat_long_text_content and xmui_big_smiley hold the two lowest values in the run,
     * 0x7f0400fa and 0x7f0400f9, even though they are declared in the middle of the list.
     */
    public static final int xmui_chat_long_text_content = 0x7f0400fa;
    public static final int xmui_big_smiley = 0x7f0400f9;

    /**
     * The progress bar and time layouts, 0x7f0400fb and 0x7f0400fc, fill the values just below the
     * calendar layout's 0x7f0400fd.
     */
    public static final int xmui_chat_msg_progressbar_layout = 0x7f0400fb;
    public static final int xmui_chat_msg_time_layout = 0x7f0400fc;

    /**
     * The text content layout is 0x7f04010b, which comes after both single link layouts
     * (0x7f040109 and 0x7f04010a) in value, although it is declared before them.
     */
    public static final int xmui_chatmsg_text_content = 0x7f04010b;
    public static final int xmui_chatmsg_single_link_content = 0x7f040109;
    public static final int xmui_chatmsg_single_link_pub = 0x7f04010a;
    public static final int xmui_chatmsg_vcard_content = 0x7f04010c;
    public static final int xmui_chatmsg_video_content = 0x7f04010d;
    public static final int xmui_chatmsg_voice_left = 0x7f04010e;

    public static final int xmui_chatmsg_voice_right = 0x7f04010f;
    public static final int xmui_input_panel_layout = 0x7f040110;
    public static final int xmui_menu_item = 0x7f040111;
    public static final int xmui_menu_panel_layout = 0x7f040112;

    // input menu
    public static final int xmui_plugin_item = 0x7f040113;

    public static final int xmui_plugin_panel = 0x7f040114;
    public static final int xmui_plugins_layout = 0x7f040115;

    public static final int xmui_record_pop_window = 0x7f040116;
    public static final int xmui_send_panel = 0x7f040117;

    public static final int xmui_small_smiley = 0x7f040118;
    public static final int xmui_small_smiley_text = 0x7f040119;

    public static final int xmui_smiley_container_tab_button = 0x7f04011a;
    public static final int xmui_smiley_grid = 0x7f04011b;
    public static final int xmui_smileys_layout = 0x7f04011c;
    public static final int xmui_smileys_tab_host = 0x7f04011d;
    public static final int xmui_submenu_item = 0x7f04011e;
    public static final int xmui_submenu_layout = 0x7f04011f;
}
