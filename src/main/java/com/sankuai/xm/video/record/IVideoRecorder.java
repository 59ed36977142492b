package com.sankuai.xm.video.record;

import android.view.TextureView;

import com.sankuai.xm.video.VideoSDK;

/**
 * 摄像头接口。
 *
 */
public interface IVideoRecorder {
    /**
     * 开始录制（开启预览）。
     *
     * @param width 宽
     * @param height 高
     * @param orientation 方向
     * @param textureView 用于显示预览的TextrueView
     * @param listener 录制监听
     */
    void startRecord(int width, int height, int orientation, TextureView textureView, VideoSDK.IVideoRecordListener listener);

    /**
     * 停止录制。
     */
    void stopRecord();

    /**
     * 录制时长。
     *
     * @return 录制时长
     */
    int getDuration();

}
