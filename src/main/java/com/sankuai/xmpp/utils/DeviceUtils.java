package com.sankuai.xmpp.utils;

/**
 * What the device can run.
 */
public class DeviceUtils {

    /**
     * True on a device that can't load the native libraries of the meeting engine (they are built
     * for some CPUs only), so the engine must not start there.
     */
    public static boolean isRestricted() {
        try {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("tpmnet");
            return false;
        } catch (UnsatisfiedLinkError e) {
            return true;
        }
    }
}
