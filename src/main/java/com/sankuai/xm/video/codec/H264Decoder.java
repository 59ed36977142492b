package com.sankuai.xm.video.codec;

/**
 * Wrapper over the native decoder. Every call except create and nativeCloseAll takes the handle of
 * a decode context.
 */
public class H264Decoder {
    // JNI-Interface.
    public native void nativeCloseAll();

    private volatile int mWidth = 176;
    private volatile int mHeight = 144;

    public H264Decoder() {
        // create() is native, so the library must be loaded before construction.
        create();
    }

    public native void create();

    /**
     * @param handle 解码上下文句柄
     * @param width 视频宽度
     * @param height 视频高度
     */
    public void open(long handle, int width, int height) {
        // The native status is dropped here. Use isOpen to check the result.
        nativeOpen(handle, width, height);
    }

    public native int getWidth(long handle);

    public native int getHeight(long handle);

    public native int nativeOpen(long handle, int width, int height);

    public native boolean isOpen(long handle);

    /**
     * @param handle 解码上下文句柄
     */
    public void close(long handle) {
        nativeClose(handle);
    }

    public native void nativeClose(long handle);

    /**
     * @param handle 解码上下文句柄
     * @param input 输入帧数据
     * @param inputLength data有效长度
     * @param output 输出帧数据
     * @param outputCapacity 输出帧的capacity大小
     */
    public int decode(long handle, byte[] input, int inputLength, byte[] output, int outputCapacity) {
        // outputCapacity tells the native side how many bytes output can take.
        return nativeDecode(handle, input, inputLength, output, outputCapacity);
    }

    public native int nativeDecode(long handle, byte[] input, int inputLength, byte[] output, int outputCapacity);
}
