/*
 * A ChatType paired with a String text.
 */
package unnamed;

public class VoiceStateRequest {
	public ChatType chatType;
	public String text;
}
