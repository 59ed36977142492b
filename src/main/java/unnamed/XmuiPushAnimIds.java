package unnamed;

/**
 * Holds two int constants, xmui_push_up_in and xmui_push_up_out, with consecutive values.
 */
public final class XmuiPushAnimIds {
	public static final int xmui_push_up_in = 2131034141;
	public static final int xmui_push_up_out = 2131034142;
}
