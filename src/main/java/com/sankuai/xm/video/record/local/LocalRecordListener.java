/*
 * A minimal recording listener. It only returns the output file name it was constructed with, and
 * it ignores the error, frame and preview-size callbacks.
 */
package com.sankuai.xm.video.record.local;

import com.sankuai.xm.video.VideoSDK.IVideoRecordListener;

public class LocalRecordListener implements IVideoRecordListener
{
  private String mFilename=null;
  
  public LocalRecordListener(String filename) {
    this.mFilename=filename;
  }
  
  @Override
  public void onVideoError() {
  }

  @Override
  public void onVideoRecordFrame(long ts, byte[] data, int format, int width,
  int height) {
  }
  
  @Override
  public String getVideoFileName() {
    return this.mFilename;
  }
  
  @Override
  public void onVideoPreviewSize(int previewWidth, int previewHeight) {
  }
}
