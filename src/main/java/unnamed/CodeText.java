/*
 * Plain mutable holder pairing a short code with a text string.
 */
package unnamed;

public class CodeText {
	public short code;
	public String text;
}
