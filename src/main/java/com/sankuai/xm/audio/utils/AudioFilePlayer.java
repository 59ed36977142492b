/*
 * Plays one recorded voice file through an AudioTrack on a worker thread. startPlay reads the
 * whole file into mFileBF, parses the RecordHeader from its tail, and starts run(). run() builds
 * the track, walks the length-prefixed frames, decodes each one through the SDK's audio engine and
 * writes the PCM to the track. It then waits out the remaining playback before releasing the track
 * and calling onFinished. stopPlay signals run() through mStopping and an interrupt, then polls
 * the running thread for up to about a second, while mPlayTime is refreshed from the track's
 * periodic notifications.
 */
package com.sankuai.xm.audio.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.sankuai.xm.audio.AudioSDK;
import com.sankuai.xm.audio.record.RecordHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays one recorded file on its own thread. The whole file is read into memory and the 40-byte
 * RecordHeader trailer is parsed. Then the length-prefixed frames are decoded and streamed to an
 * AudioTrack. A Thread runs only once, so a later play runs on a new thread.
 */
public class AudioFilePlayer extends Thread implements AudioTrack.OnPlaybackPositionUpdateListener {
    private AudioSDK mSDK = null;
    private String mFilename = null;
    private int mSampleRate = 0;
    private AudioSDK.IPlayFileListener mListener = null;

    private FileInputStream mFileStream = null;
    private RecordHeader mHeader = null;
    private AudioTrack mTrack = null;
    /**
     * Decoder output; playInternal passes its length as the cap for one decoded frame.
     */
    private byte[] mBuffer = new byte[16 * 1024];// buffer for decoding
    /**
     * Example at 8000 Hz: 8000*20/1000 = 160 samples, *2*2 = 640 bytes, written once for every
     * zero-length frame.
     */
    private byte[] mZeroBuffer = null;// buffer for zeros
    private byte[] mTxBuffer = new byte[5 * 1024];

    private boolean mStarted = false;
    private boolean mPaused = false;
    private long mStartPlayTime = 0;
    private int mPlayTime = 0;// ms
    /**
     * Set by run() to the thread actually executing it; stopPlay polls this because run() may be
     * running on a new Thread(this) rather than on this object.
     */
    private Thread mThread = null;

    private ByteBuffer mFileBF = null;
    private int mFileLen = 0;
    /**
     * Volatile so the playing thread sees the write from stopPlay; this flag reaches run() even on
     * a replacement thread, which this.interrupt() does not touch.
     */
    private volatile boolean mStopping = false;

    public AudioFilePlayer(AudioSDK sdk, String filename, int sampleRate, int frameDurationMS,
            AudioSDK.IPlayFileListener listener) {
        mSDK = sdk;
        mFilename = filename;
        mSampleRate = sampleRate;
        mListener = listener;

        // silence for 20ms, 2 bytes/sample, doubled
        mZeroBuffer = new byte[mSampleRate * (20) / 1000 * 2 * 2];
    }

    /**
     * Returns 0 on success, 102 if already started, 100 if the file cannot be opened, and 101 if
     * it is under 40 bytes or cannot be read; only the 100 and 101 paths also call the listener's
     * onError.
     */
    public int startPlay() {
        AudioLog.log("AudioFilePlayer.startPlay.");

        int res = 0;
        if (mStarted) {
            AudioLog.error("AudioFilePlayer.startPlay, already started.");
            return 102;
        }

        File f = null;
        try {
            f = new File(mFilename);
            mFileStream = new FileInputStream(mFilename);
        } catch (FileNotFoundException e) {
            AudioLog.error("AudioFilePlayer.run, exception=" + e.getMessage());
            res = 100;
            reportError(res);
            return res;
        }
        // Under 40 bytes there is no room for the header trailer that is parsed below.
        if (f.length() < 40) {
            AudioLog.error("AudioFilePlayer.run, file size<36");
            res = 101;
            reportError(res);
            return res;
        }

        mFileLen = (int) f.length();
        byte[] tmparray = new byte[mFileLen];
        try {
            mFileStream.read(tmparray);
            mFileStream.close();
        } catch (IOException e) {
            AudioLog.log("AudioFilePlayer.run, exception=" + e.getMessage());
            res = 101;
            reportError(res);
            return res;
        }

        // the header is stored in the last 40 bytes of the file
        mFileBF = ByteBuffer.wrap(tmparray);
        // The header is read from offset mFileLen-40; run() rewinds to 0 and reads frames only up
        // to that same offset.
        mFileBF.position(mFileLen - 40);
        mHeader = new RecordHeader();
        mHeader.unmarshall(mFileBF);
        AudioLog.log("AudioFilePlayer.startPlay, duration=" + getDuration() + ", filename = "
                + mFilename);

        try {
            // Taken before the thread starts, so both the end-of-play wait and the play position
            // count from this moment.
            mStartPlayTime = System.currentTimeMillis();
            // A second start() on the same Thread throws IllegalThreadStateException; the play
            // then runs on a new thread.
            this.start();// run
        } catch (IllegalThreadStateException e) {
            AudioLog.log("AudioFilePlayer.startPlay, got IllegalThreadStateException.");
            new Thread(this).start();
        }

        mStarted = true;
        mPaused = false;

        return 0;
    }

    public void stopPlay() {
        if (mStarted) {
            int retry = 0;
            // Both signals are needed: interrupt() only reaches this Thread object, while
            // mStopping also reaches run() on a replacement thread.
            mStopping = true;
            this.interrupt();
            // Polls every 10 ms for at most 100 rounds, and stops early if run() has not yet
            // recorded its thread or that thread has died.
            for (retry = 0; retry < 100; retry++) {
                if (mThread == null) {
                    AudioLog.log("AudioFilePlayer.stopPlay, mThread==null.");
                    break;
                }

                if (!mThread.isAlive()) {
                    AudioLog.log("AudioFilePlayer.stopPlay, real stopped, i=" + (retry + 1));
                    break;
                }

                sleep(10);
            }

            // Logs when polling ran to its limit; the state below is reset either way.
            if (retry + 1 >= 100) {
                AudioLog.error("AudioFilePlayer.stopPlay, fail to stop AudioFilePlayer thread.");
            }

            mStopping = false;
            mPaused = false;
            mStarted = false;
            mStartPlayTime = 0;
            mPlayTime = 0;
            if (mFileBF != null)
                mFileBF.clear();
        } else {
            AudioLog.log("AudioFilePlayer.stopPlay, not started.");
        }
    }

    /**
     * Acts on mTrack, which only run() creates, so it needs run() to have begun.
     */
    public void pausePlay() {
        if (!mPaused) {
            mPaused = true;
            mTrack.pause();
        }
    }

    public void resumePlay() {
        if (mPaused) {
            mPaused = false;
            mTrack.play();
        }
    }

    public boolean isPlaying() {
        return mStarted;
    }

    /**
     * When the header holds no duration, this returns the file's byte length instead.
     */
    public int getDuration() {
        int dur = mHeader.getDuration();
        if (dur == 0) {// old file, no duration
            return mFileLen;
        } else {
            return dur;
        }
    }

    /**
     * Wall-clock milliseconds since startPlay, sampled at the last periodic notification rather
     * than read from the track; stopPlay resets it to 0.
     */
    public int getPlayPosition() {
        return mPlayTime;
    }

    // Thread.run()
    @Override
    public void run() {
        // Everything from here on runs on the player thread; mStarted is cleared at the end, so
        // isPlaying() turns false once playback finishes by itself.
        byte[] data = new byte[2048];
        short len;

        int minbuffer;
        mThread = Thread.currentThread();

        if (mListener != null)
            mListener.onStarted(mFilename);

        minbuffer = AudioTrack.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        mTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                mSampleRate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minbuffer,
                AudioTrack.MODE_STREAM);

        // The period is in frames: at 8000 Hz it is 8000/100*10 = 800 frames, which is 100 ms of
        // mono audio.
        mTrack.setPositionNotificationPeriod(mSampleRate / 100 * 10);// every 100ms
        mTrack.setPlaybackPositionUpdateListener(this);

        mTrack.play();

        AudioLog.log("AudioFilePlayer.run, enter while loop.");

        // Rewinds because unmarshalling in startPlay left the position at the header.
        mFileBF.position(0);
        // sleep() swallows InterruptedException, which clears the interrupt flag, so mStopping is
        // the check that reliably ends this loop and the next one.
        while (true && !Thread.interrupted() && !mStopping) {
            len = mFileBF.getShort();

            // out of limit
            if (len < 0 || len > 2048 || len > mFileBF.remaining()) {
                AudioLog.error("AudioFilePlayer.run, invalid len=" + len);
                reportError(101);
                break;
            }

            if (len != 0) {
                mFileBF.get(data, 0, len);
            }
            playInternal(data, len);

            // Stopping at the header offset keeps the 40-byte trailer from being read as a frame.
            if (mFileBF.position() >= mFileLen - 40) {
                AudioLog.log("AudioFilePlayer.run, finish put data to AudioTrack.");
                break;
            }
        }

        // here, end of file, AudioTrack still playing so sleep some time to
        // wait fot it to finish, else AudioTrack will flush data force when
        // stop(), so some voice maybe lose.
        while (true && !Thread.interrupted() && !mStopping) {
            sleep(20);
            // Uses the raw header duration: for 3000 the wait ends 4000 ms after startPlay, and
            // for 0 it ends at the first check once a second has passed since the start.
            if (System.currentTimeMillis() - mStartPlayTime > mHeader.getDuration() + 1000) {
                AudioLog.log("AudioFilePlayer.run, wait for 1s and break.");
                break;
            }
        }

        AudioLog.log("AudioFilePlayer.run, stop playing.");

        mStarted = false;
        mStopping = false;
        // stop, flush and release are called in that order, after the wait above has let buffered
        // audio drain.
        mTrack.stop();
        mTrack.flush();
        mTrack.release();

        if (mListener != null)
            mListener.onFinished(mFilename);
    }

    private void playInternal(byte[] data, int len) {
        // len=0 means it hit silence
        if (len != 0) {
            int size = mSDK.getAudioEngine().decode(data, len, mBuffer, mBuffer.length);
            // While isTxEnabled() is true, decoded audio is dropped, but frames are still
            // consumed.
            if (size > 0 && !mSDK.isTxEnabled()) {
                mTrack.write(mBuffer, 0, size);
            }
        } else {
            mTrack.write(mZeroBuffer, 0, mZeroBuffer.length);
        }
    }

    private void reportError(int err) {
        if (mListener != null)
            mListener.onError(err);
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
        // Elapsed wall-clock time; pauses are not subtracted.
        mPlayTime = (int) (System.currentTimeMillis() - mStartPlayTime);
    }

    private void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) {}
    }
};
