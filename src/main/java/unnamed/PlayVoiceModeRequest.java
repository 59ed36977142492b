/*
 * A ChatType plus enabled and canceled flags, which are both false by default.
 */
package unnamed;

public class PlayVoiceModeRequest {
	public ChatType chatType;
	public boolean enabled;
	public boolean canceled;
}
