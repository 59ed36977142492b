/*
 * Reads a recording file made of length-prefixed records followed by a RecordHeader, the layout
 * VideoWriter produces, and steps through its records on a worker thread. Start, finish and errors
 * are reported to the listener. startPlay loads the whole file into memory, parses the header from
 * its tail and starts run. run walks the records from offset 0 up to the header, then waits until
 * the header duration plus one second has passed since the start before calling onFinished.
 * stopPlay sets the volatile stop flag, interrupts and waits.
 */
package com.sankuai.xm.video.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.view.SurfaceView;

import com.sankuai.xm.video.VideoSDK;
import com.sankuai.xm.video.VideoSDK.IPlayFileListener;
import com.sankuai.xm.video.record.RecordHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoFilePlayer extends Thread
{
  // data
  private VideoSDK mVideoSDK=null;
  private SurfaceView mSurface=null;
  private String mFilename=null;
  private IPlayFileListener mListener=null;
  private FileInputStream mFileStream=null;
  private RecordHeader mHeader=null;
  
  private byte mBuffer[]=new byte[1024*128];
  private boolean mStarted=false;
  private boolean mPaused=false;
  private long mStartPlayTime=0;
  private int mPlayTime=0;
  private Thread mThread=null;
  private ByteBuffer mFileBF=null;
  /**
   * Holds the whole file length in bytes. It also serves as the getDuration fallback when the
   * header duration is 0.
   */
  private int mFileLen=0;
  
  private Rect mSrcRect=new Rect();
  private Rect mDestRect=new Rect();
  
  private volatile boolean mStopping=false;

  public VideoFilePlayer(VideoSDK sdk, String file, IPlayFileListener listener)
  {
    this.mVideoSDK=sdk;
    this.mFilename=file;
    this.mListener=listener;
    if (mSurface!=null)
      mSurface.getDrawingRect(mDestRect);
  }
  
  public int startPlay()
  {
    VideoLog.log("VideoFilePlayer.startPlay.");
    int error=0;
    
    // Returns 101 if already started, 100 for a missing, unreadable or too-short file, and 0
    // otherwise. The 100 cases are also passed to the listener's onError.
    if (mStarted) {
      VideoLog.error("VideoFilePlayer.startPlay, already started.");
      error=101;
    } else {
      File file=null;
      try {
        file=new File(mFilename);
        mFileStream=new FileInputStream(mFilename);
      } catch (FileNotFoundException e) {
        VideoLog.error("VideoFilePlayer.run, exception="+e.getMessage());
        error=100;
        reportError(error);
        return error;
      }
      // the record header is stored in the last 36 bytes of the file
      if (file.length()<36) {
        VideoLog.error("VideoFilePlayer.run, file size<36");
        error=100;
        reportError(error);
      } else {
        mFileLen=(int)file.length();
        byte data[]=new byte[mFileLen];
        try {
          mFileStream.read(data);
          mFileStream.close();
        } catch (IOException e) {
          VideoLog.log("VideoFilePlayer.run, exception="+e.getMessage());
          error=100;
          reportError(error);
          return error;
        }
        mFileBF=ByteBuffer.wrap(data);
        // Positions the buffer at the trailing header for unmarshall. run later rewinds it to 0
        // for the records.
        mFileBF.position(mFileLen-36);
        mHeader=new RecordHeader();
        mHeader.unmarshall(mFileBF);
        VideoLog.log("VideoFilePlayer.startPlay, duration="+getDuration());
        try {
          mStartPlayTime=System.currentTimeMillis();
          this.start();
        } catch (IllegalThreadStateException e) {
          VideoLog.log("VideoFilePlayer.startPlay, got IllegalThreadStateException.");
          new Thread(this).start();
        }
        this.mStarted=true;
        this.mPaused=false;
      }
    }
    return error;
  }
  
  public void stopPlay()
  {
    if (!mStarted) {
      VideoLog.log("VideoFilePlayer.stopPlay, not started.");
      return;
    }
    
    mStopping=true;
    int retries=0;
    // Interrupts this Thread object only. If playback runs on a wrapper thread from the fallback
    // path, only mStopping reaches it.
    this.interrupt();
    while(retries<100) {
      retries++;
      if (mThread==null) {
        VideoLog.log("VideoFilePlayer.stopPlay, mThread==null.");
        break;
      }
      if (mThread.isAlive()==false) {
        VideoLog.log("VideoFilePlayer.stopPlay, real stopped.");
        break;
      }
      sleep(10);
    }
    if (retries>=100) {
      // must be problem
      VideoLog.error("VideoFilePlayer.stopPlay, fail to stop AudioFilePlayer thread.");
    }
    
    mStopping=false;
    mPaused=false;
    this.mStarted=false;
    this.mStartPlayTime=0;
    this.mPlayTime=0;
  }
  
  public void pausePlay()
  {
    if (!mPaused) {
      mPaused=true;
    }
  }
  
  public void resumePlay()
  {
    if (mPaused) {
      mPaused=false;
    }
  }
  
  public boolean isPlaying() { return mStarted;}
  public int getDuration()
  {
    // Calling this requires startPlay to have parsed the header first.
    int duration=mHeader.getDuration();
    if (duration==0)
      duration=mFileLen;
    return duration;
  }
  public int getPlayPosition() { return mPlayTime;}
  
  /////////////////////////////////////////////////////////////////////////////
  // internal methods
  /////////////////////////////////////////////////////////////////////////////
  @Override
  public void run()
  {
    //start play
    byte[] buf=new byte[1024*128];
    mThread=Thread.currentThread();
    if (mListener!=null)
      mListener.onStarted();
    
    // Each record is a 4-byte big-endian length followed by that many bytes.
    mFileBF.position(0);
    while (true) {
      if (Thread.interrupted() || mStopping) {
        break;
      }
      
      int len=mFileBF.getInt();
      // A length larger than the 128 KiB local buffer ends the read loop and skips straight to the
      // wait loop.
      if (len>1024*128) {
        VideoLog.error("VideoFilePlayer.run, len>1024*128.");
        break;
      }
      if (len==0) {
        // notice we CANNOT continue or break here
      } else {
        mFileBF.get(buf, 0, len); // may throw exception
      }
      
      playInternal(buf, len);
      sleep(20);
      // The loop stops once the position reaches the header. For example, in a 1000-byte file the
      // records occupy bytes 0 to 963 and the header starts at 964.
      if (mFileBF.position()>=mFileLen-36) {
        VideoLog.log("VideoFilePlayer.run, finish put data to Surface.");
        break;
      }
    }
    
    while (true) {
      if (Thread.interrupted() || mStopping) {          
          break;
      }

      sleep(20);
      // This uses the raw header duration, not the getDuration fallback. A duration of 0 therefore
      // ends the wait about one second after the start.
      if (System.currentTimeMillis()-mStartPlayTime>mHeader.getDuration()+1000)
        break;
    }
    
    VideoLog.log("VideoFilePlayer.run, stop playing.");
    // Clearing mStarted here lets a later startPlay run without stopPlay. That call then takes the
    // IllegalThreadStateException path.
    mStarted=false;
    mStopping=false;
    if (mListener!=null)
      mListener.onFinished(mFilename);
  }
  
  private void playInternal(byte[] data, int len)
  {
  }
  
  private void reportError(int error)
  {
    if (mListener!=null)
      mListener.onError(error);
  }
  
  private void sleep(int time)
  {
    try {Thread.sleep(time);} catch (Exception e) {}
  }
  
  /**
   * Converts an NV21 frame into a Bitmap by compressing it to JPEG at quality 100 and decoding the
   * result as RGB_565.
   */
  private static Bitmap getBitmapImageFromYUV(byte[] data, int width, int height) {
    YuvImage yuvimage = new YuvImage(
        data,
        ImageFormat.NV21,
        width,
        height,
        null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
    byte[] rawImage = baos.toByteArray();
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    return BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, options);

}
}
