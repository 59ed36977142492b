package com.sankuai.xmpp.utils;

import android.graphics.Bitmap;

/**
 * Memory of the app's heap, and what a bitmap takes of it.
 */
public class MemoryUtils {

    /**
     * Bytes that the heap may still grow by.
     */
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
