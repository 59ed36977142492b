/*
 * Thin wrapper over a native H.264 encoder. open passes the size to native code and, only when
 * that returns 0, records the size and marks the encoder ready. encode hands the input and output
 * buffers with their lengths to the native side and returns its result. close releases the native
 * encoder.
 */
package com.sankuai.xm.video.codec;

public class H264Encoder {

    public int mFrameType = 0;    // 当前输出的视频帧类型.
    public volatile boolean mIsReady = false;

    private int mWidth = 0;
    private int mHeight = 0;

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * @param width  视频宽度
     * @param height 视频高度
     */
    public void open(int width, int height) {
        // On a non-zero result, width and height stay 0 and mIsReady stays false, so
        // VideoSDK.isEncodeReady reports false and openEncoder will try again.
        if (nativeOpen(width, height) == 0) {
            mWidth = width;
            mHeight = height;
            mIsReady = true;
        }
    }

    public native int nativeOpen(int width, int height);

    public void close() {
        nativeClose();
    }

    public native void nativeClose();

    /**
     * @param input        输入帧数据
     * @param inputLength  data有效长度
     * @param output       输出帧数据
     * @param outputCapacity 输出帧的capacity大小
     * @param mImageType   编码帧类型
     */
    public int encode(byte[] input, int inputLength, byte[] output, int outputCapacity, int mImageType) {
        return nativeEncode(input, inputLength, output, outputCapacity, mImageType);
    }

    public native int nativeEncode(byte[] input, int inputLength, byte[] output, int outputCapacity, int mImageType);

    /**
     * 获取帧类型
     */
    public int getFrameType() {
        return mFrameType;
    }

    public boolean isReady() {
        return mIsReady;
    }
}
