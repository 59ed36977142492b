/*
 * A single String text field, with no methods.
 */
package unnamed;

public class TextHolder {
	public String text;
}
