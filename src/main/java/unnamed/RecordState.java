/*
 * Record outcome states FINSHED, ERROR and START, one of which VoiceRecordResult holds.
 */
package unnamed;

public enum RecordState {
    FINSHED, ERROR, START;
}
