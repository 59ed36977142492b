package com.sankuai.xm.audio.record;

import java.nio.ByteBuffer;

/**
 * Trailer of a recorded voice file: 4 tag bytes plus nine 4-byte ints, 40 bytes in all. The writer
 * appends it after the last frame and the player reads it from the last 40 bytes of the file.
 */
public class RecordHeader {
    public static final int HEADER_SIZE = 40;

    private static final String TAG_TXT_AUDIO = "txla";
    private static final int TAG_VERSION = 1;

    // payload bytes of all frames, without the length prefixes
    private int mFileSize = 0;

    // duration in ms
    private int mDuration = 0;

    // 1 = G.711 mu-law
    private int mCodec = 1;

    private int mFramesPerPacket = 1;

    private int mSampleRate = 8000;

    private int mChannels = 1;

    private int mFrameDuration = 20;

    private int mCRC = 0;

    public void setFileSize(int fileSize) {
        mFileSize = fileSize;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    public void marshall(ByteBuffer out) {
        out.put(TAG_TXT_AUDIO.getBytes());
        out.putInt(TAG_VERSION);
        out.putInt(mFileSize);
        out.putInt(mDuration);
        out.putInt(mCodec);
        out.putInt(mFramesPerPacket);
        out.putInt(mSampleRate);
        out.putInt(mChannels);
        out.putInt(mFrameDuration);
        out.putInt(mCRC);
    }

    /**
     * The tag bytes are skipped and only the version is checked; on a mismatch the fields keep
     * their values.
     */
    public boolean unmarshall(ByteBuffer in) {
        if (in.remaining() < HEADER_SIZE) {
            return false;
        }
        in.get(new byte[4]);
        if (in.getInt() != TAG_VERSION) {
            return false;
        }
        mFileSize = in.getInt();
        mDuration = in.getInt();
        mCodec = in.getInt();
        mFramesPerPacket = in.getInt();
        mSampleRate = in.getInt();
        mChannels = in.getInt();
        mFrameDuration = in.getInt();
        mCRC = in.getInt();
        return true;
    }
}
