package com.sankuai.xm.proto.data;

import unnamed.ProtoPacket;

/**
 * The server's answer to a PDataSendClientReq. Wire order: resCode, messageUuid, cts.
 */
public class PDataSendClientRes extends ProtoPacket {
    private int resCode;
    private String messageUuid;
    private long cts;

    public int getResCode() {
        return resCode;
    }

    public String getMessageUuid() {
        return messageUuid;
    }

    public long getCts() {
        return cts;
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        resCode = popInt();
        messageUuid = popString16();
        cts = popInt64();
    }

    @Override
    public String toString() {
        return "PDataSendClientRes{resCode=" + resCode + ", messageUuid=" + messageUuid + ", cts="
                + cts + '}';
    }
}
