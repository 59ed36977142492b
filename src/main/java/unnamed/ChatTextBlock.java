/*
 * Plain holder pairing a chat text with a duration value.
 */
package unnamed;

public class ChatTextBlock
{
	public long duration;
	public CharSequence text;
}
