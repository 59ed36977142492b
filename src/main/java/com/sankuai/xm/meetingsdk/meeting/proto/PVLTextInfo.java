/*
 * Wraps a single string sent under PVLTEXTSUBMESSAGE_URI. marshall writes it with pushString16 and
 * unmarshall reads it back with popString16.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLTextInfo extends ProtoPacket {
    public String text;

    public PVLTextInfo() {
    }

    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLTEXTSUBMESSAGE_URI);
        // The only field, so the body is just this one length-prefixed string after the base
        // packet data.
        pushString16(text);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        text = popString16();
    }

    @Override
    public String toString() {
        return "PVLTextInfo{" +
                "text='" + text + '\'' +
                '}';
    }

}
