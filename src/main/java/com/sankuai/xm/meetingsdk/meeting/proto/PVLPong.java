/*
 * Carries no fields. marshall only sets PVLPong_uri before the base class serializes, and
 * unmarshall leaves all work to the base class.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLPong extends ProtoPacket {
    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLPong_uri);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
    }
}
