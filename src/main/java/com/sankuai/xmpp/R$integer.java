/*
 * Holds int identifiers for integer resources, read at runtime through Resources.getInteger; every
 * field is a compile-time constant copied into callers at compile time.
 */
package com.sankuai.xmpp;

public final class R$integer
{

    /**
     * The 0x7f0c prefix keeps these identifiers apart from the 0x7f09 dimension identifiers, so
     * the two tables never share a value.
     */
    public static final int abc_config_activityDefaultDur = 0x7f0c0001;
    public static final int abc_config_activityShortDur = 0x7f0c0002;
    public static final int abc_max_action_buttons = 0x7f0c0000;
    public static final int cancel_button_image_alpha = 0x7f0c0003;
    public static final int default_circle_indicator_orientation = 0x7f0c0004;
    public static final int default_title_indicator_footer_indicator_style = 0x7f0c0005;
    public static final int default_title_indicator_line_position = 0x7f0c0006;
    public static final int default_underline_indicator_fade_delay = 0x7f0c0007;
    public static final int default_underline_indicator_fade_length = 0x7f0c0008;
    public static final int status_bar_notification_info_maxnum = 0x7f0c0009;

    public R$integer()
    {
    }
}
