/*
 * Holds int string ids for calendar cards, custom and link messages, a failure tip, a smiley name
 * and voice recording prompts. Apart from app_name, the values run without gaps from 0x7f0802ec to
 * 0x7f0802ff.
 */
package unnamed;

final public class ChatStringIds {

    public static final int xmui_chat_calendar_add_to_schedule = 0x7f0802ed;
    public static final int xmui_chat_calendar_begin = 0x7f0802ee;
    public static final int xmui_chat_calendar_end = 0x7f0802ef;
    public static final int xmui_chat_calendar_location = 0x7f0802f0;
    public static final int xmui_chat_calendar_members = 0x7f0802f1;
    public static final int xmui_chat_calendar_remind = 0x7f0802f2;
    public static final int xmui_chat_custom_read_icon_text = 0x7f0802f3;
    public static final int xmui_chat_single_link_read_all = 0x7f0802f5;
    /**
     * xmui_chat_button holds the lowest value of the run, 0x7f0802ec, even though it is declared
     * last in its group.
     */
    public static final int xmui_chat_button = 0x7f0802ec;

    public static final int xmui_chat_message_fail_tip_unauth = 0x7f0802f4;

    public static final int xmui_smiley_xiaotuan = 0x7f0802f6;

    // voice record
    public static final int xmui_voice_record_btn = 0x7f0802f7;
    public static final int xmui_voice_record_btn_cancel = 0x7f0802f8;
    public static final int xmui_voice_record_error = 0x7f0802f9;
    public static final int xmui_voice_record_prepare = 0x7f0802fa;
    public static final int xmui_voice_recording_cancel_tip = 0x7f0802fb;
    public static final int xmui_voice_recording_tip = 0x7f0802fc;
    /**
     * too_short and too_long are declared in the reverse of their value order: 0x7f0802fe comes
     * first, then 0x7f0802fd.
     */
    public static final int xmui_voice_recording_too_short = 0x7f0802fe;
    public static final int xmui_voice_recording_too_long = 0x7f0802fd;
    public static final int xmui_voice_remain_time = 0x7f0802ff;

    /**
     * app_name, at 0x7f080022, lies outside the xmui_ run.
     */
    public static final int app_name = 0x7f080022;

}
