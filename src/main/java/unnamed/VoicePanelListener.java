/*
 * Told by VoiceRecordPanel when a press starts recording, and when a recording is cancelled,
 * finished or timed out.
 */
package unnamed;

public interface VoicePanelListener {

    void onRecordTimeout(VoiceRecordPanel panel);
    void onRecordStart(VoiceRecordPanel panel);
    void onRecordCancel(VoiceRecordPanel panel);
    void onRecordFinish(VoiceRecordPanel panel);

}
