/*
 * Static helpers that route info, error and debug messages to FileLogUtils under the shared
 * "xm_audio" tag.
 */
package com.sankuai.xm.audio.utils;

import unnamed.FileLogUtils;

public class AudioLog {
    static public void log(String msg) {
        FileLogUtils.info("xm_audio", msg);

    }

    static public void error(String msg) {
        FileLogUtils.error("xm_audio", msg);

    }

    static public void debug(String msg) {
        FileLogUtils.debug("xm_audio", msg);

    }
}
