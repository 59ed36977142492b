/*
 * Loads the native tpvideo library once, tracked by a static flag.
 */
package com.sankuai.xm.video.ffmpeg;

public class FFMpeg {
    private static boolean s_loaded = false;

    public static void loadLibrary() {
        if (!s_loaded) {
            System.loadLibrary("tpvideo");
            s_loaded = true;
        }
    }
}
