/*
 * Writes recorded frames in the layout AudioFilePlayer reads: each frame is a 2-byte length
 * followed by its bytes, and close appends a RecordHeader at the end. Frames are staged in a 4 KB
 * buffer and written out once more than 1 KB is pending. Call start first; until the file is open,
 * writes do nothing and close only logs. onRecordFrame keeps the first and last frame stamps that
 * close() turns into a duration, and cancel closes and deletes the file instead.
 */
package com.sankuai.xm.audio.utils;

import com.sankuai.xm.audio.AudioSDK;
import com.sankuai.xm.audio.record.RecordHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

// write data to file
public class AudioWriter implements AudioSDK.IRecordListener {

    private String mFilename = null;

    private FileOutputStream mFileStream = null;

    /**
     * Flushing happens once the position exceeds 1024, so a single write must fit in the rest of
     * the buffer: with up to 1024 bytes pending, a frame may hold at most 4096-1024-2 = 3070
     * bytes, or put throws BufferOverflowException, which is not caught.
     */
    private ByteBuffer mBuffer = ByteBuffer.allocate(4 * 1024);

    private RecordHeader mHeader = new RecordHeader();

    private long mStartTime = 0;
    private long mStopTime = 0;
    /**
     * Counts payload bytes only, leaving out the 2-byte prefixes and the header.
     */
    private int mFileSize = 0;
    
    public AudioWriter(String filename) {
        mFilename = filename;
    }

    public void start() {

        try {
            mFileStream = new FileOutputStream(mFilename);
        } catch (FileNotFoundException e) {
            AudioLog.error("AudioWriter.start, exception=" + e.getMessage());
        }
    }

    public void write(ByteBuffer data) {
        if (mFileStream == null) {
        } else {
            mFileSize += data.limit();
            try {
                // AudioFilePlayer rejects any prefix above 2048 when reading the file back.
                mBuffer.putShort((short) data.limit());
                mBuffer.put(data);

                if (mBuffer.position() > 1 * 1024) {
                    mFileStream.write(mBuffer.array(), 0, mBuffer.position());
                    mFileStream.flush();
                    mBuffer.clear();
                }
            } catch (IOException e) {
                AudioLog.error("AudioWriter.write, exception=" + e.getMessage());
            }
        }
    }

    public void write(byte[] data, int offset, int len) {
        if (mFileStream == null) {
        } else {
            mFileSize += len;
            try {
                // A zero len writes only the prefix, and AudioFilePlayer plays that frame as 20 ms
                // of doubled silence.
                mBuffer.putShort((short) len);

                if (data != null && len != 0) {
                    mBuffer.put(data, offset, len);
                }

                if (mBuffer.position() > 1 * 1024) {
                    mFileStream.write(mBuffer.array(), 0, mBuffer.position());
                    mFileStream.flush();
                    mBuffer.clear();
                }
            } catch (IOException e) {
                AudioLog.error("AudioWriter.write, exception=" + e.getMessage());
            }
        }
    }

    public void close() {
        // The duration is the span of onRecordFrame stamps, e.g. first 1000 and last 4200 give
        // 3200.
        close((int) (mStopTime - mStartTime));
    }

    public void close(int duration) {
        if (mFileStream == null) {
            AudioLog.error("AudioWriter.close, mFileStream == null.");
        } else {
            try {
                mHeader.setFileSize(mFileSize);
                // Duration supplied by the caller.
                mHeader.setDuration(duration);

                // Marshalled after any pending frames in the same buffer, so the header lands
                // last, as the trailer AudioFilePlayer reads from the file's final 40 bytes.
                mHeader.marshall(mBuffer);

                if (mBuffer.position() != 0) {
                    mFileStream.write(mBuffer.array(), 0, mBuffer.position());
                    mBuffer.clear();
                }
                mFileStream.close();
                mFileStream = null;
            } catch (IOException e) {
                AudioLog.error("AudioWriter.close, exception=" + e.getMessage());
            }
        }
    }

    /**
     * Frames still in mBuffer are discarded along with the file.
     */
    public void cancel() {
        if (mFileStream == null) {
            AudioLog.error("AudioWriter.cancel, mFileStream == null.");
        } else {
            try {
                mFileStream.close();
                File f = new File(mFilename);
                f.delete();
            } catch (IOException e) {
                AudioLog.error("AudioWriter.cancel, exception=" + e.getMessage());
            }
        }
    }

    public String getFileName() {
        return mFilename;
    }

    // record callback
    @Override
    public void onRecordFrame(long stamp, byte[] data, int offset, int len) {
        // A stamp of 0 counts as unset, so a first stamp of 0 is replaced by the next one.
        if(mStartTime == 0)
            mStartTime = stamp;
        this.write(data, offset, len);
        mStopTime = stamp;
    }

    @Override
    public void onError() {
    }
};
