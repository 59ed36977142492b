package unnamed;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice message from the microphone into an AMR file. start begins recording to the
 * path set before; stop(false) ends it and keeps the file, stop(true) and cancel drop it.
 * The FileCallback hears, as SdkManager hands them on to the chat: onFileError(path) once
 * recording runs (the start of recording), onFileReady(start time, duration in ms, file) for a kept
 * file, and onFileFinish(reason) when the recorder fails.
 */
public class VoiceRecorder {
    private MediaRecorder recorder;
    private FileCallback listener;
    private String path;
    private long startTime;
    private int maxDuration;

    public void setListener(FileCallback listener) {
        this.listener = listener;
    }

    /** The longest recording in milliseconds (0: no limit): there it ends and the file is kept. */
    public void setMaxDuration(int millis) {
        this.maxDuration = millis;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public synchronized void start() {
        if (recorder != null) {
            // a recording already runs: keep it
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            if (maxDuration > 0) {
                recorder.setMaxDuration(maxDuration);
                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            stop(false);
                        }
                    }
                });
            }
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            file.delete();
            if (listener != null) {
                listener.onFileFinish("record start failed: " + e.getMessage());
            }
            return;
        }
        startTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onFileError(path);
        }
    }

    /** Ends the recording; discard drops the file instead of handing it on. */
    public synchronized void stop(boolean discard) {
        if (recorder == null) {
            return;
        }
        long duration = System.currentTimeMillis() - startTime;
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop right after start has no data to write
            ok = false;
        }
        recorder.release();
        recorder = null;
        File file = new File(path);
        if (discard) {
            file.delete();
        } else if (!ok) {
            file.delete();
            if (listener != null) {
                listener.onFileFinish("record failed");
            }
        } else if (listener != null) {
            listener.onFileReady(startTime, duration, file);
        }
    }

    /** Drops the recording. */
    public void cancel() {
        stop(true);
    }

    /** Milliseconds recorded so far, 0 while not recording. */
    public synchronized long getPosition() {
        return recorder == null ? 0 : System.currentTimeMillis() - startTime;
    }

    /** Peak microphone amplitude (0 to 32767) since the last call, 0 while not recording. */
    public synchronized int getAmplitude() {
        return recorder == null ? 0 : recorder.getMaxAmplitude();
    }

    public void release() {
        stop(true);
    }
}
