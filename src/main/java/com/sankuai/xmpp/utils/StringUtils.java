package com.sankuai.xmpp.utils;

/**
 * Text as shown on one line.
 */
public class StringUtils {

    /**
     * Trims the text and makes each run of white space (line breaks included) one space. Null
     * stays null.
     */
    public static String normalize(String text) {
        return text == null ? null : text.trim().replaceAll("\\s+", " ");
    }
}
