package com.sankuai.xmpp.utils;

import unnamed.Md5Util;

/**
 * Names of files in the app's caches: one name a key, made of no characters that a file system
 * refuses.
 */
public class CacheNames {

    public static String fileNameFor(String key) {
        return Md5Util.md5(key);
    }
}
