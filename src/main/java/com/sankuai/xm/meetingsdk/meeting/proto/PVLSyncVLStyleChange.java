/*
 * Serializes a style change for a vlid under PVLSYNCVLSTYLECHANGE_URI, which ProtoUriSet.URIS
 * lists. It carries vlid, a 32-bit style and the 64-bit operator uid, in that order.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLSyncVLStyleChange extends ProtoPacket {
    public int vlid;
    public int style;
    public long opt_uid;          //操作人id

    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLSYNCVLSTYLECHANGE_URI);
        pushInt(vlid);
        pushInt(style);
        // opt_uid is the only 64-bit field and comes last, after two 32-bit ints.
        pushInt64(opt_uid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        vlid = popInt();
        style = popInt();
        opt_uid = popInt64();
    }

    @Override
    public String toString() {
        return "PVLSyncVLStyleChange{" +
                "vlid=" + vlid +
                ", style=" + style +
                ", opt_uid=" + opt_uid +
                '}';
    }
}
