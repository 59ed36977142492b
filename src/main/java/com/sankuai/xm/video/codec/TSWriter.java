package com.sankuai.xm.video.codec;

import com.sankuai.xm.video.VideoSDK.IVideoRecordListener;

/**
 * Writes recorded frames to a file by acting as a record listener. The constructor does not call
 * open.
 */
public class TSWriter implements IVideoRecordListener {
    private String mFilename = null;

    public TSWriter(String filename) {
        mFilename = filename;
    }

    /**
     * Errors and preview size are ignored.
     */
    @Override
    public void onVideoError() {

    }

    @Override
    public void onVideoPreviewSize(int width, int height) {

    }

    @Override
    public String getVideoFileName() {
        return mFilename;
    }

    public void open() {
        nativeOpen(mFilename);
    }

    public native int nativeOpen(String filename);

    public void close() {
        nativeClose();
    }

    public native int nativeClose();

    public void write(long timestamp, byte[] data, int length) {
        nativeWrite(timestamp, data, length);
    }

    public native int nativeWrite(long timestamp, byte[] data, int length);

    @Override
    public void onVideoRecordFrame(long timeStamp, byte[] data, int offset, int length, int frameType) {
        // Only timeStamp, the frame bytes and length reach the writer. frameType is not passed
        // on; a frame at a non-zero offset is copied out of the buffer first.
        if (offset != 0) {
            data = java.util.Arrays.copyOfRange(data, offset, offset + length);
        }
        write(timeStamp, data, length);
    }
}
