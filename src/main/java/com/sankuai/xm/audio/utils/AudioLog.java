package com.sankuai.xm.audio.utils;

import unnamed.LogUtils2;

/**
 * Every message is logged under the "xm_audio" tag.
 */
public class AudioLog {
    static public void log(String msg) {
        LogUtils2.info("xm_audio", msg);

    }

    static public void error(String msg) {
        LogUtils2.error("xm_audio", msg);

    }

    static public void debug(String msg) {
        LogUtils2.debug("xm_audio", msg);

    }
}
