/*
 * Java binding for the native tpaudioex library; the static block loads it when the class
 * initializes and only logs on failure, and in that case every native method throws
 * UnsatisfiedLinkError when called.
 */
package com.sankuai.xm.audioex;

import android.util.Log;

public class AudioEx {

    static {
        try {
            System.loadLibrary("tpaudioex");
            Log.i("txl", "AudioEx, tpaudioex loaded.");
        } catch (UnsatisfiedLinkError e) {
            Log.e("txl", "AudioEx, load library tpaudioex fail.");
        }
    }

    public native void init(int sampleRate);
    public native int setStreamDelay(int delay);
    public native int processCapture(byte[] data, int len);
    public native int processRender(byte[] data, int len);
    public native void close();

    public native int enableAEC(int vol);
    public native int enableNS(int mod);
    public native int enableAGC(int mod);
    public native int enableVAD(int mod);
    public native int enableECM(int mod);
};
