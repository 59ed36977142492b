package com.sankuai.xmpp.utils;

import android.os.Build;

/**
 * What the device can run.
 */
public class DeviceUtils {

    /**
     * True on a device that runs no ARM code, for which the meeting engine's native code is not
     * built.
     */
    public static boolean isRestricted() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                return false;
            }
        }
        return true;
    }
}
