package unnamed;

/**
 * Adds a text payload to the status carried by ChatMessageResult.
 */
public class TextResult extends ChatMessageResult {
    public String text;
}
