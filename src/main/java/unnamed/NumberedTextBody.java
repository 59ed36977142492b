/*
 * Message body pairing a text content with a short number.
 */
package unnamed;

public class NumberedTextBody implements MessageBody2 {
	public String content;
	public short num;
}
