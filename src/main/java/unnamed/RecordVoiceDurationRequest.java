/*
 * A ChatType plus an int type, as plain fields with no logic.
 */
package unnamed;

public class RecordVoiceDurationRequest {
	public ChatType chatType;
	public int type;
}
