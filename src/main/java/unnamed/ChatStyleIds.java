/*
 * Holds three consecutive int style ids, 0x7f0a0180 to 0x7f0a0182, used for chat UI styling.
 */
package unnamed;

final public class ChatStyleIds {

    public static final int xmui_CustomCirclePageIndicator = 0x7f0a0180;
    public static final int xmui_DialogAnim = 0x7f0a0181;
    public static final int xmui_chat_msg_content_style = 0x7f0a0182;

}
