/*
 * Holds one text body; toString shows it in single quotes and prints null when it is unset.
 */
package com.sankuai.xm.meetingsdk.model;

public class TextMessageInfo {
    public String text;

    @Override
    public String toString() {
        return "TextMessageInfo{" +
                "text='" + text + '\'' +
                '}';
    }
}
