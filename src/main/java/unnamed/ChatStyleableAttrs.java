/*
 * Pairs two arrays of attribute ids with index constants that name positions in those arrays. Each
 * index selects one entry. For example, RoundProgressBar_uisdk_roundProgressBar_textSize is 4, so
 * it selects RoundProgressBar[4], which is 0x7f010088.
 */
package unnamed;

final public class ChatStyleableAttrs {

    public static final int ChatMsgView_chatkit_msgView_nickVisibility = 0x00000001;
    /**
     * The ChatMsgView indices 0 to 3 each appear exactly once. Reordering the ChatMsgView array
     * would make them select different attribute ids.
     */
    public static final int ChatMsgView_chatkit_msgView_rectRadius = 0x00000000;
    public static final int ChatMsgView_chatkit_msgView_stampVisibility = 0x00000002;
    public static final int ChatMsgView_chatkit_msgView_style = 0x00000003;
    public static final int RoundProgressBar_uisdk_roundProgressBar_max = 0x00000005;
    public static final int RoundProgressBar_uisdk_roundProgressBar_roundColor = 0x00000000;
    public static final int RoundProgressBar_uisdk_roundProgressBar_roundProgressColor = 0x00000001;
    public static final int RoundProgressBar_uisdk_roundProgressBar_roundWidth = 0x00000002;
    public static final int RoundProgressBar_uisdk_roundProgressBar_style = 0x00000007;
    public static final int RoundProgressBar_uisdk_roundProgressBar_textColor = 0x00000003;
    public static final int RoundProgressBar_uisdk_roundProgressBar_textIsDisplayable = 0x00000006;
    public static final int RoundProgressBar_uisdk_roundProgressBar_textSize = 0x00000004;


    public static final int[] ChatMsgView = {0x7f01002b, 0x7f01002c,
            0x7f01002d, 0x7f01002e};

    /**
     * RoundProgressBar has eight entries, one for each index 0 to 7 declared above. For example,
     * the style index 7 selects 0x7f01008b.
     */
    public static final int[] RoundProgressBar = {0x7f010084, 0x7f010085,
            0x7f010086, 0x7f010087, 0x7f010088, 0x7f010089, 0x7f01008a,
            0x7f01008b};
}
