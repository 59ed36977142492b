/*
 * A ProtoPacket for sending a byte payload to a target user, with service type, expiry, device
 * byte and message id. On the wire the order is toUid, messageId, svcType, expire, device, data,
 * which is not the order the fields are declared in. unmarshall has to pop in exactly that order,
 * or every later field is read from the wrong offset. main does a manual round trip with a random
 * payload and prints the results.
 */
package com.sankuai.xm.proto.data;

import java.util.Random;

import unnamed.ProtoPacket;

public class PDataTransferReq extends ProtoPacket {
    private long toUid;
    private byte device;
    private int svcType;
    private int expire;
    private byte[] data;
    private long messageId;

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public byte getDevice() {
        return device;
    }

    public void setDevice(byte device) {
        this.device = device;
    }

    public int getSvcType() {
        return svcType;
    }

    public void setSvcType(int svcType) {
        this.svcType = svcType;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public byte[] marshall() {
        setUri(72155236);
        // This push order is the wire format. Any change here needs the same change in unmarshall
        // below.
        pushInt64(toUid);
        pushInt64(messageId);
        pushInt(svcType);
        pushInt(expire);
        pushByte(device);
        pushBytes(data);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        // The base class is decoded first, then the fields are popped in the order marshall pushed
        // them.
        super.unmarshall(data);
        toUid = popInt64();
        messageId = popInt64();
        svcType = popInt();
        expire = popInt();
        device = popByte();
        this.data = popBytes();
    }

    /**
     * Manual round trip: 128 random bytes, toUid 11111111 and appid 1 are marshalled, then
     * unmarshalled into a new object. It prints toUid, appid, and whether the payload survived.
     */
    public static void main(String[] args) {
        byte[] data = new byte[128];
        new Random().nextBytes(data);
        // The payload is checked by comparing its default-charset decodings rather than the raw
        // bytes, so identical bytes always print true.
        String tmp = new String(data);
        PDataTransferReq pDataTransferReq = new PDataTransferReq();
        pDataTransferReq.setToUid(11111111);
        pDataTransferReq.setAppId((short) 1);
        pDataTransferReq.setData(data);
        byte[] marshall = pDataTransferReq.marshall();
        PDataTransferReq pDataTransferRes = new PDataTransferReq();
        pDataTransferRes.unmarshall(marshall);
        System.out.println(pDataTransferRes.getToUid());
        System.out.println(pDataTransferRes.getAppid());
        byte[] data1 = pDataTransferRes.getData();
        String s = new String(data1);
        System.out.println(tmp.equals(s));
    }

}
