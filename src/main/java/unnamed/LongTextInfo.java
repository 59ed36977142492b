package unnamed;

/**
 * Payload of a long text message in the chat kit. The view reads the text itself from the
 * message's extra JSON ("style":"text", "description", "length"), so the payload only marks the
 * message kind.
 */
public class LongTextInfo {
}
