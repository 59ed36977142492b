/*
 * Serializes a message under PVLMESSAGEINFO_URI, one of the URIs in ProtoUriSet.URIS. marshall
 * writes vlid, the two 64-bit fields, two length-prefixed strings and a raw byte payload, and
 * unmarshall reads them in that exact order.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLMessageInfo extends ProtoPacket {
    public int vlid;
    public long fromUid;
    /**
     * 64-bit value written straight after fromUid with pushInt64.
     */
    public long cts;
    public String msgUuid;
    public String fromName;
    /**
     * An opaque payload moved as bytes by pushBytes/popBytes. This class does not interpret it.
     */
    public byte[] message;

    public PVLMessageInfo() {
    }

    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLMESSAGEINFO_URI);
        pushInt(vlid);
        pushInt64(fromUid);
        pushInt64(cts);
        // msgUuid precedes fromName, and unmarshall reads them in the same order. Swapping one
        // side only would put each string in the other's field.
        pushString16(msgUuid);
        pushString16(fromName);
        pushBytes(message);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        vlid = popInt();
        fromUid = popInt64();
        cts = popInt64();
        msgUuid = popString16();
        fromName = popString16();
        // The payload is the last field, read after both strings.
        message = popBytes();
    }

    @Override
    public String toString() {
        return "PVLMessageInfo{" +
                "vlid=" + vlid +
                ", fromUid=" + fromUid +
                ", cts=" + cts +
                ", msgUuid='" + msgUuid + '\'' +
                ", fromName='" + fromName + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
