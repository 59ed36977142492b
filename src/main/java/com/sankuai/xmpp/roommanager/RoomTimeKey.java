/*
 * Immutable pair of a millisecond time and a tag. toString joins both with fixed separators into
 * one string.
 */
package com.sankuai.xmpp.roommanager;

public class RoomTimeKey {
    public final long timeMillis;
    public final String tag;

    public RoomTimeKey(long timeMillis, String tag) {
        this.timeMillis = timeMillis;
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "ttimMil__" + timeMillis + "__time__" + tag;
    }
}
