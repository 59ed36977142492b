package unnamed;

public class VoiceAmplitudeQuery {
	public ChatType schedule;

	/**
	 * Stores the given ChatType reference directly; null is accepted and kept.
	 */
	public VoiceAmplitudeQuery(ChatType schedule) {
		this.schedule = schedule;
	}
}
