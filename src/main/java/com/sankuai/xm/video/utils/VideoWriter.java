/*
 * Writes frames to a file as records, each a 4-byte length followed by the frame bytes, batching
 * them in a 128 KiB buffer. On close it appends a RecordHeader holding the total payload size and
 * the duration. start must be called first to open the file; writes before it are dropped. As a
 * recording listener it tracks the first and last frame timestamps so close() can derive the
 * duration. cancel closes and deletes the file instead.
 */
package com.sankuai.xm.video.utils;

import com.sankuai.xm.video.VideoSDK.IVideoRecordListener;
import com.sankuai.xm.video.record.RecordHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoWriter implements IVideoRecordListener
{
  // data
  private String mFilename=null;
  private FileOutputStream mFileStream=null;
  private ByteBuffer mBuffer=ByteBuffer.allocate(1024*128);
  private RecordHeader mHeader=new RecordHeader();
  /**
   * A value of 0 means no frame has been seen yet, so a frame with timestamp 0 does not fix the
   * start time.
   */
  private long mStartTime=0;
  private long mStopTime=0;
  /**
   * Counts payload bytes only, excluding the 4-byte length prefixes and the header.
   */
  private int mFileSize=0;
  
  public VideoWriter(String filename)
  {
    this.mFilename=filename;
  }
  
  public void start()
  {
    try {
      mFileStream=new FileOutputStream(mFilename);
    } catch (FileNotFoundException e) {
      VideoLog.error("AudioWriter.start, exception="+e.getMessage());
      return;
    }
  }
  
  public void write(ByteBuffer data)
  {
    if (mFileStream==null) {
      return ;
    }
    // The size and the prefix use limit, while put copies from position to limit. The two agree
    // only when data's position is 0.
    mFileSize+=data.limit();
    try {
      mBuffer.putInt(data.limit());
      mBuffer.put(data);
      // Once the buffer is past 1024 bytes, it is written out and cleared. A record bigger than
      // the buffer's remaining space makes put throw BufferOverflowException, which is not caught
      // here.
      if (mBuffer.position()>1024) {
        mFileStream.write(mBuffer.array(), 0, mBuffer.position());
        mFileStream.flush();
        mBuffer.clear();
      }
    } catch (IOException e) {
      VideoLog.error("AudioWriter.write, exception="+e.getMessage());
    }
  }
  
  public void write(byte[] data, int format, int len)
  {
    if (mFileStream==null) {
      return ;
    }
    // add self length info first
    mFileSize+=len;
    try {
      mBuffer.putInt(len);
      mBuffer.put(data, format, len);
      if (mBuffer.position()>1024) {
        mFileStream.write(mBuffer.array(), 0, mBuffer.position());
        mFileStream.flush();
        mBuffer.clear();
      }
    } catch (IOException e) {
      VideoLog.error("AudioWriter.write, exception="+e.getMessage());
    }
  }
  
  public void close()
  {
    // For example, a first timestamp of 1000 and a last of 6000 give 5000, in the same units as
    // the timestamps.
    int duration=(int)(mStopTime-mStartTime);
    close(duration);
  }
  
  public void close(int duration)
  {
    if (mFileStream==null) {
      VideoLog.error("AudioWriter.close, mFileStream == null.");
    } else {
      try {
        mHeader.setFileSize(mFileSize);
        mHeader.setDuration(duration);
        // The header is added after any pending records in the same buffer, so it ends up as the
        // file's final bytes, where VideoFilePlayer reads it.
        mHeader.marshall(mBuffer);
        if (mBuffer.position()!=0) {
          mFileStream.write(mBuffer.array(), 0, mBuffer.position());
          mBuffer.clear();
        }
        mFileStream.close();
        mFileStream=null;
      } catch (IOException e) {
        VideoLog.error("AudioWriter.close, exception="+e.getMessage());
      }
    }
  }

  public void cancel()
  {
    if (mFileStream==null) {
      VideoLog.error("AudioWriter.cancel, mFileStream == null.");
    } else {
      try {
        // Any records still waiting in the buffer are discarded. The stream is closed before the
        // file is deleted.
        mFileStream.close();
        File file=new File(mFilename);
        file.delete();          
      } catch (IOException e) {
        VideoLog.error("AudioWriter.cancel, exception="+e.getMessage());
      }
    }
  }
  
  @Override
  public String getVideoFileName() { return mFilename;}
  
  @Override
  public void onVideoRecordFrame(long ts, byte[] data, int format, int len, int width)
  {
    if (mStartTime==0)
      mStartTime=ts;
    // Here the fourth parameter is taken as the frame length in bytes, and format is the frame's
    // offset in data.
    this.write(data, format, len);
    // Updated on every frame, so close() measures from the first frame to the last one.
    mStopTime=ts;
  }
  
  @Override
  public void onVideoError() {
  }

  @Override
  public void onVideoPreviewSize(int previewWidth, int previewHeight) {
  }
}
