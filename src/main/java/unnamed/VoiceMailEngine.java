/*
 * Runs voice recording through a VoiceRecorder made in the constructor and playback through a
 * MediaPlayer created on first use. Recording calls pass through to the recorder, taking the
 * maximum length from the host's recordDuration. Playback stores the last path, listener and
 * speaker mode so switchSpeaker can stop the player and reopen the same file on the other audio
 * stream from the current position. Every public method except release and the constructor is
 * synchronized on the engine.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Two separate players: VoiceRecorder serves startRecord, stopRecord and cancelRecord, while MediaPlayer serves
 * playMedia; release frees both.
 */
public class VoiceMailEngine {
    /**
     * Supplies recordDuration for each recording.
     */
    private PubMgr host = null;

    private VoiceMailBuffer buffer = null;

    private VoiceRecorder audioPlayer = null;

    /**
     * Created by playMedia when null, and set back to null by stopPlay and release.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * true plays on the music stream, false on the voice-call stream.
     */
    private boolean speakerMode = true; //默认打开扬声器
    private String currentPath = null;  //当前播放的文件路径
    /**
     * Kept so switchSpeaker can restart playback with the same callbacks.
     */
    private MediaPlayerListener listener = null;

    /**
     * 构造
     *
     * @param pub 拥有者
     */
    public VoiceMailEngine(PubMgr pub) {
        this.host = pub;
        this.buffer = new VoiceMailBuffer(pub);
        this.audioPlayer = new VoiceRecorder();
    }

    /**
     * 释放所有资源
     */
    public void release() {
        // After release, startRecord, stopRecord and cancelRecord do nothing and getPosition returns 0.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }

        if (mediaPlayer != null) {
            // Stopped before release so playback ends before native resources are freed.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 播放语音邮件
     *
     * @param fname    文件路径
     * @param listener 播放的监听器
     */
    public synchronized void startRecord(String fname, FileCallback listener) {
        if (audioPlayer != null) {
            audioPlayer.setListener(listener);
            audioPlayer.setPath(fname);
            // The limit is read from the host on each start, so changes to recordDuration apply to
            // the next recording.
            audioPlayer.setMaxDuration(host.recordDuration);
            audioPlayer.start();
        }
    }

    /**
     * 暂停播放语音
     */
    public synchronized void stopRecord() {
        if (audioPlayer != null) {
            audioPlayer.stop(false);
        }
    }

    /**
     * 恢复播放语音
     */
    public synchronized void cancelRecord() {
        if (audioPlayer != null) {
            audioPlayer.cancel();
        }
    }

    /**
     * 获得目前的播放毫秒数
     *
     * @return 时间，毫秒表示
     */
    public synchronized int getPosition() {
        if (audioPlayer != null) {
            return (int) audioPlayer.getPosition();
        } else {
            return 0;
        }
    }

    /**
     * 播放音频
     */
    public synchronized void playMedia(String path, MediaPlayerListener listener, int position) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset returns a reused player to the idle state, which setDataSource requires after
            // an earlier playback.
            mediaPlayer.reset();
            // The stream type is set before prepare so it applies to this playback.
            if (!speakerMode) {
                //切换为听筒
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                //扬声器播放
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer.setDataSource(path);
            // prepare runs synchronously, then seekTo moves to the requested millisecond offset
            // before start.
            mediaPlayer.prepare();
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
            mediaPlayer.setOnPreparedListener(listener);
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.setOnErrorListener(listener);
            // Stored only after a successful start, so switchSpeaker restarts the last file that
            // actually played.
            currentPath = path;
            this.listener = listener;
        } catch (Exception ex) {
            PubLog.info("VoiceMailEngine.playVoiceMail, ex=" + ex.toString());
            // Any failure in setup or start is reported to the listener as error -1, -1.
            listener.onError(mediaPlayer, -1, -1);
        }
    }

    /**
     * 停止播放
     */
    public synchronized void stopPlay() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                // Nulling forces the next playMedia to build a fresh player.
                mediaPlayer = null;
            }
        } catch (Exception ex) {
            PubLog.info("VoiceMailEngine.stopPlay, ex=" + ex.getMessage());
        }
    }

    /**
     * 切换扬声器状态
     *
     * @param state    扬声器状态
     * @param complete 播放是否结束
     */
    public synchronized void switchSpeaker(boolean state, boolean complete) {
        // Stored even when nothing is playing, so it also applies to the next playMedia call.
        speakerMode = state;
        if (mediaPlayer != null
                && mediaPlayer.isPlaying()
                && listener != null) {
            int position = 0;
            // When complete is true, playback restarts from 0 rather than the current position.
            if (!complete) {
                position = mediaPlayer.getCurrentPosition();
            }
            // Releases the current player; playMedia then creates a new one on the newly chosen
            // stream.
            stopPlay();
            playMedia(currentPath, listener, position);
        }
    }

}
