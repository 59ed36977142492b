/*
 * Records camera video and audio straight to an MP4 file using the platform MediaRecorder, writing
 * to the path the listener supplies. startRecord opens the default camera, hands it to the
 * recorder, sets sources, container and encoders, and then prepares and starts. stopRecord stops
 * and releases the recorder, then releases the camera. Both methods share the camera and recorder
 * fields, so stopRecord is meant to follow startRecord.
 */
package com.sankuai.xm.video.record.local;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.TextureView;

import com.sankuai.xm.video.VideoSDK;
import com.sankuai.xm.video.VideoSDK.IVideoRecordListener;
import com.sankuai.xm.video.record.IVideoRecorder;
import com.sankuai.xm.video.utils.VideoLog;

public class LocalRecorder implements IVideoRecorder
{
  private VideoSDK mSDK=null;
  private IVideoRecordListener mListner=null;
  
  // data
  private Camera mCamera=null;
  private MediaRecorder mRecorder=null;
  
  
  public LocalRecorder(VideoSDK sdk)
  {
    this.mSDK=sdk;
  }
  
  @Override
  public void startRecord(int width, int height, int oritation, TextureView view, IVideoRecordListener listener)
  {
    mListner=listener;
    
    mCamera=Camera.open();
    if (mCamera==null) {
      mListner.onVideoError();
      return;
    }
    
    mCamera.setDisplayOrientation(oritation);
    // MediaRecorder can only use the camera after it has been unlocked from this process, so this
    // must come before setCamera.
    mCamera.unlock();
    
    mRecorder=new MediaRecorder();
    mRecorder.setCamera(mCamera);
    
    // MediaRecorder requires this order: sources, then output format, then encoders and output
    // settings, then prepare. Reordering these calls makes them throw.
    mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
    mRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
    
    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    
    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    if (Build.VERSION.SDK_INT < 10)
      mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
    else
      mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
    
    mRecorder.setOutputFile(listener.getVideoFileName());
    mRecorder.setVideoSize(width,height);
    // The recording runs at a fixed 10 frames per second and stops itself after 60000 ms.
    mRecorder.setVideoFrameRate(10);
    mRecorder.setMaxDuration(60000);
    
    try {
      mRecorder.prepare();
      mRecorder.start();
    } catch (Exception e) {
      // The recorder is nulled on failure, so a later stopRecord skips it and only releases the
      // camera.
      mRecorder.release();
      mRecorder=null;
      mListner.onVideoError();
    }
  }
  
  @Override
  public void stopRecord()
  {
    if (mRecorder==null) {
      VideoLog.error("LocalRecorder.stopRecord, mRecorder==null.");
    } else {
      try {
        // stop throws RuntimeException when nothing valid was recorded, for example when it is
        // called right after start. Catching it lets release still run.
        mRecorder.stop();
      } catch (RuntimeException e) {
        VideoLog.error("LocalRecorder.stopRecord, stop failed: " + e.getMessage());
      }
      mRecorder.release();
      mRecorder=null;
    }
    if (mCamera!=null) {
      mCamera.release();
      mCamera=null;
    }
  }
  
  @Override
  public int getDuration() { return 0;}
}
