/*
 * Static wrappers that send network-layer messages to FileLogUtils at info, error or debug level,
 * all under one fixed tag.
 */
package com.sankuai.xm.mnet.utils;

import unnamed.FileLogUtils;

public class MNetLog {

    public static void log(String msg) {
        FileLogUtils.info("meituan_mnet", msg);
    }

    public static void error(String msg) {
        FileLogUtils.error("meituan_mnet", msg);
    }

    public static void debug(String msg) {
        FileLogUtils.debug("meituan_mnet", msg);
    }
}
