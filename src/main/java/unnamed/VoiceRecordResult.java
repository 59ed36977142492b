/*
 * A recording outcome: start time, length, path, File and a RecordState.
 */
package unnamed;

import java.io.File;

public class VoiceRecordResult {
    public long startTime;
    public long length;
    public String path;
    public RecordState state;
    public File file;
}
