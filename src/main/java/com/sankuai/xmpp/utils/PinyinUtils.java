package com.sankuai.xmpp.utils;

import unnamed.PinyinLookup;

/**
 * Pinyin of names for the screens, from the pinyin tables of the IM client's PinyinUtils.
 */
public class PinyinUtils {

    /**
     * The readings of one character: of a Hanzi from the tables ("长" gives chang and zhang),
     * else the character itself.
     */
    public static String[] getCharPinyin(char c) {
        if (unnamed.PinyinUtils.isHanzi(c) || c == '\u3007') {
            String[] readings = PinyinLookup.splitPinyin(Integer.toHexString(c & 0xFFFF));
            if (readings != null) {
                return readings;
            }
        }
        return new String[]{String.valueOf(c)};
    }

    /**
     * The joined pinyin and the initials, e.g. 你好 gives nihao and nh.
     */
    public static String[] getPinyinPair(String text) {
        return unnamed.PinyinUtils.toPinyinPair(text);
    }

    /**
     * The joined pinyin, the first reading of each Hanzi, other characters as they are; null for
     * null (the search screen opened without a keyword).
     */
    public static String toPinyin(String text) {
        return text == null ? null : unnamed.PinyinUtils.joinPinyin(text, "");
    }
}
