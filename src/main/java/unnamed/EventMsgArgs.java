package unnamed;

/**
 * The body of a public-account event message (type 12): the event type and its text.
 */
public class EventMsgArgs {
    public String type = "";
    public String text = "";
}
