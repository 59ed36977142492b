/*
 * Callbacks reporting the start, volume level, end and cancellation of a recording.
 */
package unnamed;

public interface RecordStateCallback {

    void onRecordBegin();

    void onVolumeLevel(int level);

    void onRecordEnd();

    void onRecordCancelled();

}
