/*
 * Holds the ChatType passed to its only constructor.
 */
package unnamed;

public class VoiceAmplitudeQuery {
	public ChatType chatType;

	public VoiceAmplitudeQuery(ChatType chatType) {
		this.chatType = chatType;
	}
}
