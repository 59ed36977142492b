/*
 * Holds one action sheet row's text, pixel margins and style resource.
 */
package com.sankuai.xmpp.views;

public class DialogItem {
    public String text;
    public int marginTop;
    public int marginBottom;
    public int style;
}
