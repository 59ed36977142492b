/*
 * Plays a media file with the platform MediaPlayer on a worker thread it starts itself. startPlay
 * records the wall-clock start and launches run. run prepares and starts the player, polls every
 * 20 ms until interrupted, told to stop, or more than one second past the file's duration, and
 * then stops and releases the player. stopPlay sets the volatile stop flag, interrupts the worker
 * and waits for it to end.
 */
package com.sankuai.xm.video.utils;

import android.media.MediaPlayer;

import com.sankuai.xm.video.VideoSDK;
import com.sankuai.xm.video.VideoSDK.IPlayFileListener;

public class MP4Player extends Thread
{
  // data
  private VideoSDK mVideoSDK=null;
  private int mOritation=0;
  private String mFilename=null;
  private IPlayFileListener mListener=null;
  private boolean mStarted=false;
  private volatile boolean mStopping=false;
  private Thread mThread=null;
  private long mStartPlayTime=0;
  
  // data
  private MediaPlayer mPlayer=null;
  
  public MP4Player(VideoSDK sdk, int oritation, String filename, IPlayFileListener listener)
  {
    this.mVideoSDK=sdk;
    this.mOritation=oritation;
    this.mFilename=filename;
    this.mListener=listener;
  }
  
  public int startPlay()
  {
    VideoLog.log("MP4Player.startPlay.");
    int error=0;
    // A second startPlay without a stopPlay in between returns 101 and leaves the running thread
    // alone.
    if (mStarted) {
      VideoLog.error("MP4Player.startPlay, already started.");
      error=101;
    } else {
      mStarted=true;
      mStartPlayTime=System.currentTimeMillis();
      // A new Thread wraps this object as its Runnable, so run executes there rather than on this
      // Thread subclass itself.
      mThread=new Thread(this);
      mThread.start();
    }
    return error;
  }
  
  public void stopPlay()
  {
    VideoLog.log("MP4Player.stopPlay.");
    if (!mStarted) {
      VideoLog.log("MP4Player.stopPlay, not started.");
      return;
    }
    
    mStopping=true;
    int retries=0;
    mThread.interrupt();
    // Waits for up to 100 checks of 10 ms each, about one second. On timeout it only logs, and the
    // state is reset anyway.
    while (retries<100) {
      retries++;
      if (mThread==null) {
        VideoLog.log("MP4Player.stopPlay, mThread==null.");
        break;
      }
      if (mThread.isAlive()==false) {
        VideoLog.log("MP4Player.stopPlay, real stopped.");
        break;
      }
      sleep(10);
    }
    if (retries>=100) {
      // must be problem
      VideoLog.error("MP4Player.stopPlay, fail to stop AudioFilePlayer thread.");
    }
    
    mStopping=false;
    mStarted=false;
    mStartPlayTime=0;
  }
  
  ///////////////////////////////////////////////////////////////////////////////////
  // internal methods
  @Override
  public void run()
  {
    mThread=Thread.currentThread();
    
    try {
      mPlayer=new MediaPlayer();
      mPlayer.setDataSource(mFilename);
      mPlayer.prepare();
      mPlayer.start();
    } catch (Exception e) {
      VideoLog.error("MP4Player.run, expcetion="+e.getMessage());
      return;
    }
    
    while (true) {
      if (Thread.interrupted() || mStopping) {          
        break;
      }
      
      sleep(20);
      
      if (mPlayer==null)
        break;
      // Measured from wall-clock start, not from the player's position. For example, a 5000 ms
      // file ends the loop once 6000 ms have passed since startPlay.
      if (System.currentTimeMillis()-mStartPlayTime>mPlayer.getDuration()+1000)
        break;
    }

    if (mPlayer!=null) {
      mPlayer.stop();
      mPlayer.release();
      mPlayer=null;
    }
  }
  
  /**
   * When an interrupt lands during sleep, the swallowed exception clears the interrupted flag, so
   * the polling loops then end through mStopping.
   */
  private void sleep(int ms) { try {Thread.sleep(ms);} catch (Exception e) {} }
}
