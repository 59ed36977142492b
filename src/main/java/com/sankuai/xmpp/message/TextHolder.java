/*
 * Mutable holder for one string, null until assigned.
 */
package com.sankuai.xmpp.message;

public class TextHolder {
    public String text;
}
