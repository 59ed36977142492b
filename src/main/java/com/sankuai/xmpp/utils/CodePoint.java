/*
 * Turns a hexadecimal code point such as "41" into its UTF-16 chars and string; input that is not
 * hex makes the constructor throw NumberFormatException.
 */
package com.sankuai.xmpp.utils;

public class CodePoint {
    public String hexCode;
    public char[] chars;
    public String text;

    CodePoint(String aHexCode) {
        hexCode = aHexCode;
        chars = Character.toChars(Integer.parseInt(aHexCode, 16));
        text = new String(chars);
    }

    boolean isValid() {
        return (chars != null && chars.length > 0);
    }
}
