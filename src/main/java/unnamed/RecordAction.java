/*
 * Three record actions, RECORD, CANCEL and STOP; RecordVoiceRequest carries one of them.
 */
package unnamed;

public enum RecordAction {
    RECORD, CANCEL, STOP;
}
