/*
 * Holds a short code paired with a message string.
 */
package unnamed;

public class NumberedProto {
    public short code;
    public String message;
}
