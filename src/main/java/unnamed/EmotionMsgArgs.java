package unnamed;

/**
 * The body of a public-account emotion message (type 11): the sticker's category, type and name.
 */
public class EmotionMsgArgs {
    public String category = "";
    public String type = "";
    public String name = "";
}
