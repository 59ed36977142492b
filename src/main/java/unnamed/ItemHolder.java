/*
 * Holds one ChatMessage reference, which is null until a caller sets it.
 */
package unnamed;

public class ItemHolder {
	public ChatMessage entry;
}
