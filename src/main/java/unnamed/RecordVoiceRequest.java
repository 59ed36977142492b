/*
 * Pairs a ChatType with the RecordAction it carries.
 */
package unnamed;

public class RecordVoiceRequest {
    public ChatType chatType;
    public RecordAction action;
}
