package unnamed;

/**
 * Holds int constants for five names, numbered consecutively from 2131558454 in alphabetical order
 * of name.
 */
public final class XmuiArrayIds {
	public static final int xmui_calendar_msg_weeks = 2131558454;
	public static final int xmui_default_smiley_icons = 2131558455;
	public static final int xmui_default_smiley_texts = 2131558456;
	public static final int xmui_xiaotuan_smiley_icons = 2131558457;
	public static final int xmui_xiaotuan_smiley_texts = 2131558458;
}
