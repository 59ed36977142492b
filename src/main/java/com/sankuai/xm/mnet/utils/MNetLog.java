package com.sankuai.xm.mnet.utils;

import unnamed.LogUtils2;

/**
 * All mnet log lines share one tag so they can be filtered together.
 */
public class MNetLog {

    public static void log(String msg) {
        LogUtils2.info("meituan_mnet", msg);
    }

    public static void error(String msg) {
        LogUtils2.error("meituan_mnet", msg);
    }

    public static void debug(String msg) {
        LogUtils2.debug("meituan_mnet", msg);
    }
}
