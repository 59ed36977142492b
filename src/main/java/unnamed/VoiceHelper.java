package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Voice messages of the IM client: records them with a VoiceRecorder and plays them with a
 * MediaPlayer, on the loudspeaker or the earpiece.
 */
public class VoiceHelper {
    private final ImClient client;
    private VoiceRecorder recorder = new VoiceRecorder();
    private MediaPlayer mediaPlayer;
    private boolean speakerMode = true;
    private String currentPath;
    private MediaPlayerListener listener;

    public VoiceHelper(ImClient client) {
        this.client = client;
    }

    /** Records into fileName; the callback hears start, the finished file and errors (see VoiceRecorder). */
    public synchronized void startRecord(String fileName, FileCallback callback) {
        recorder.setListener(callback);
        recorder.setPath(fileName);
        recorder.start();
    }

    /** Ends the recording and hands the file to the callback. */
    public synchronized void stopRecord() {
        recorder.stop(false);
    }

    /** Drops the recording. */
    public synchronized void cancelRecord() {
        recorder.cancel();
    }

    /** Microphone amplitude while recording. */
    public synchronized int getAmplitude() {
        return recorder.getAmplitude();
    }

    /** Plays path from position ms; errors reach the listener as what=-1, extra=-1. */
    public synchronized void play(String path, MediaPlayerListener callback, int position) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(speakerMode ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            mediaPlayer.setOnPreparedListener(callback);
            mediaPlayer.setOnCompletionListener(callback);
            mediaPlayer.setOnErrorListener(callback);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
            currentPath = path;
            listener = callback;
        } catch (Exception ex) {
            FileLogUtils.error("VoiceHelper", "play " + path + " failed: " + ex);
            callback.onError(mediaPlayer, -1, -1);
        }
    }

    /** Stops playback. */
    public synchronized void stopPlay() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Switches between loudspeaker (speaker true) and earpiece. A message still playing restarts
     * on the new stream, at its position or, when complete, from the start.
     */
    public synchronized void setSpeakerMode(boolean speaker, boolean complete) {
        speakerMode = speaker;
        if (mediaPlayer != null && mediaPlayer.isPlaying() && listener != null) {
            int position = complete ? 0 : mediaPlayer.getCurrentPosition();
            stopPlay();
            play(currentPath, listener, position);
        }
    }

    public synchronized void release() {
        recorder.release();
        stopPlay();
    }
}
