/*
 * Holds the fixed-size header of a recorded audio file: a 4-byte tag followed by eight ints
 * (version, total size, duration, codec, frames per packet, sample rate, channels, check value).
 * marshall and unmarshall write and read the fields in the same order, using the buffer's current
 * byte order.
 */
package com.sankuai.xm.video.record;

import java.nio.ByteBuffer;

public class RecordHeader {
    /**
     * 36 = 4 tag bytes + 8 ints × 4 bytes; marshall writes exactly this many.
     */
    public static final int HEADER_SIZE = 36;

    private String TAG_TXT_AUDIO = "txla";
    private int TAG_VERSION = 1;

    // 文件总长度，包含文件头。
    private int mFileSize = 0;

    // 音频时长
    private int mDuration = 0;

    // 编码方式
    private int mCodec = 1;

    // Frames Per Packet
    private int mFramesPerPacket = 2;

    // 采样率
    private int mSampleRate = 8000;

    // 通道数（mono=1, stereo=2）
    private int mChannels = 1;

    // 文件头校验位
    private int mCRC = 0;

    public void setFileSize(int fileSize) {
        mFileSize = fileSize;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public int getDuration() {
        return mDuration;
    }

    public void marshall(ByteBuffer out) {
        // The tag has four ASCII characters, so it takes 4 bytes, matching the 4 skipped in
        // unmarshall.
        out.put(TAG_TXT_AUDIO.getBytes());
        out.putInt(TAG_VERSION);
        out.putInt(mFileSize);
        out.putInt(mDuration);
        out.putInt(mCodec);
        out.putInt(mFramesPerPacket);
        out.putInt(mSampleRate);
        out.putInt(mChannels);
        out.putInt(mCRC);
    }

    /**
     * Returns false, leaving the fields unchanged, when fewer than 36 bytes remain or the version
     * differs; the tag bytes are read but not compared. On a version mismatch the position has
     * still advanced by 8 bytes.
     */
    public boolean unmarshall(ByteBuffer in) {
        boolean ret = false;

        if (in.remaining() >= HEADER_SIZE) {
            byte []intBytes = new byte[4];
            in.get(intBytes);
            if (in.getInt() == TAG_VERSION) {
                mFileSize = in.getInt();
                mDuration = in.getInt();
                mCodec = in.getInt();
                mFramesPerPacket = in.getInt();
                mSampleRate = in.getInt();
                mChannels = in.getInt();
                mCRC = in.getInt();
                ret = true;
            }
        }

        return ret;
    }
}
