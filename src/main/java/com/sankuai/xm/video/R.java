package com.sankuai.xm.video;

/**
 *  Class for referring to project resources.
 *
 */
public final class R {
    public static final class string {
        /**
         *  标题文字
         */
        public static final int app_name = 0x7f080022;
    }
}
