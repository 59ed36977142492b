package com.sankuai.xm.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.sankuai.xm.audio.engine.AudioEngine;
import com.sankuai.xm.audio.utils.AudioLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Meeting audio: records the microphone in 20 ms frames, encodes them and hands them to a record
 * listener; plays the packets that arrive from the network. While recording (TX) file playback is
 * muted.
 */
public class AudioSDK {
    public static final int SAMPLE_RATE = 8000;
    public static final int FRAME_DURATION_MS = 20;
    /** PCM bytes of one frame: 8000 Hz * 20 ms * 2 bytes. */
    private static final int FRAME_BYTES = SAMPLE_RATE * FRAME_DURATION_MS / 1000 * 2;
    /** Frames whose mean absolute sample stays under this count as silence when VAD is on. */
    private static final int VAD_THRESHOLD = 200;

    /** Recorded frames; a frame of length 0 stands for silence. */
    public interface IRecordListener {
        void onRecordFrame(long stamp, byte[] data, int offset, int len);

        void onError();
    }

    /** Told the sender stamp of each packet played. */
    public interface IPlayListener {
        void onAudioPlayStamp(long stamp);
    }

    /** Playback of one recorded file. */
    public interface IPlayFileListener {
        void onStarted(String filename);

        void onFinished(String filename);

        void onError(int error);
    }

    private final IPlayListener mPlayListener;
    private final AudioEngine mEngine = new AudioEngine();
    private final LinkedBlockingQueue<Packet> mPackets = new LinkedBlockingQueue<Packet>();

    private boolean mNS = false;
    private boolean mECM = false;
    private boolean mVAD = false;
    private boolean mAGC = false;

    private volatile boolean mTxEnabled = false;
    private volatile boolean mPlaying = false;
    private Thread mRecordThread = null;
    private Thread mPlayThread = null;

    private static class Packet {
        long stamp;
        byte[] data;
    }

    public AudioSDK(IPlayListener listener) {
        mPlayListener = listener;
    }

    public AudioEngine getAudioEngine() {
        return mEngine;
    }

    /** True while the microphone is being recorded. */
    public boolean isTxEnabled() {
        return mTxEnabled;
    }

    public void enableNS(boolean enable) {
        mNS = enable;
    }

    public void enableECM(boolean enable) {
        mECM = enable;
    }

    public void enableVAD(boolean enable) {
        mVAD = enable;
    }

    public void enableAGC(boolean enable) {
        mAGC = enable;
    }

    public synchronized void startRecord(final IRecordListener listener) {
        if (mTxEnabled) {
            AudioLog.error("AudioSDK.startRecord, already recording.");
            return;
        }
        // The voice-communication source applies the platform's echo canceller, noise suppressor
        // and gain control.
        final int source = (mECM || mNS || mAGC) ? MediaRecorder.AudioSource.VOICE_COMMUNICATION
                : MediaRecorder.AudioSource.MIC;
        mTxEnabled = true;
        mRecordThread = new Thread("AudioSDK-record") {
            @Override
            public void run() {
                recordLoop(source, listener);
            }
        };
        mRecordThread.start();
    }

    private void recordLoop(int source, IRecordListener listener) {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(source, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, FRAME_BYTES * 4));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            record.startRecording();
        } catch (RuntimeException e) {
            AudioLog.error("AudioSDK.record, exception=" + e.getMessage());
            if (record != null) {
                record.release();
            }
            mTxEnabled = false;
            listener.onError();
            return;
        }

        byte[] pcm = new byte[FRAME_BYTES];
        byte[] encoded = new byte[FRAME_BYTES];
        while (mTxEnabled) {
            int read = 0;
            while (read < FRAME_BYTES && mTxEnabled) {
                int n = record.read(pcm, read, FRAME_BYTES - read);
                if (n < 0) {
                    AudioLog.error("AudioSDK.record, read error=" + n);
                    mTxEnabled = false;
                    listener.onError();
                    break;
                }
                read += n;
            }
            if (read < FRAME_BYTES) {
                break;
            }
            long stamp = System.currentTimeMillis();
            if (mVAD && isSilence(pcm, read)) {
                listener.onRecordFrame(stamp, null, 0, 0);
            } else {
                int size = mEngine.encode(pcm, read, encoded, encoded.length);
                listener.onRecordFrame(stamp, encoded, 0, size);
            }
        }
        record.stop();
        record.release();
    }

    private static boolean isSilence(byte[] pcm, int len) {
        long sum = 0;
        for (int i = 0; i + 1 < len; i += 2) {
            sum += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
        }
        return sum / Math.max(1, len / 2) < VAD_THRESHOLD;
    }

    public void stopRecord() {
        Thread thread;
        synchronized (this) {
            mTxEnabled = false;
            thread = mRecordThread;
            mRecordThread = null;
        }
        join(thread);
    }

    /** Starts playing the packets added with addPacket. False when already playing. */
    public synchronized boolean startPlay() {
        if (mPlaying) {
            return false;
        }
        mPlaying = true;
        mPlayThread = new Thread("AudioSDK-play") {
            @Override
            public void run() {
                playLoop();
            }
        };
        mPlayThread.start();
        return true;
    }

    private void playLoop() {
        int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minBuffer, FRAME_BYTES * 4), AudioTrack.MODE_STREAM);
        track.play();
        byte[] pcm = new byte[FRAME_BYTES * 4];
        byte[] silence = new byte[FRAME_BYTES];
        while (mPlaying) {
            Packet packet;
            try {
                packet = mPackets.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (packet == null) {
                continue;
            }
            if (packet.data.length == 0) {
                track.write(silence, 0, silence.length);
            } else {
                int size = mEngine.decode(packet.data, packet.data.length, pcm, pcm.length);
                if (size > 0) {
                    track.write(pcm, 0, size);
                }
            }
            if (mPlayListener != null) {
                mPlayListener.onAudioPlayStamp(packet.stamp);
            }
        }
        track.stop();
        track.release();
    }

    public void stopPlay() {
        Thread thread;
        synchronized (this) {
            mPlaying = false;
            thread = mPlayThread;
            mPlayThread = null;
        }
        join(thread);
        mPackets.clear();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Queues one packet received from senderUid for playback, in arrival order; ignored while not
     * playing.
     */
    public void addPacket(long senderUid, long senderStamp, int seq, byte[] data, int len) {
        if (!mPlaying) {
            return;
        }
        Packet packet = new Packet();
        packet.stamp = senderStamp;
        packet.data = new byte[data == null ? 0 : len];
        if (len > 0 && data != null) {
            System.arraycopy(data, 0, packet.data, 0, len);
        }
        mPackets.offer(packet);
    }

    public void release() {
        stopRecord();
        stopPlay();
    }

    private static void join(Thread thread) {
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
