/*
 * Fixed list of Long ids shared as a public constant array.
 */
package com.sankuai.xmpp.utils;

public class SpecialIds {
    public static final Long[] ids = new Long[]{423628L, 382248L, 257753L, (1l << 37) + 14L, 280686L, 280687L, 257753L};
}
