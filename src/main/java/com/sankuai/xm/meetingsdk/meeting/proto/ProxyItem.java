/*
 * Packs one proxy entry as a 32-bit ip followed by a 16-bit port. PVLLvsRes nests these entries in
 * its packet array.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class ProxyItem extends ProtoPacket {
    //代理IP地址
    public int ip;
    //代理端口
    public short port;

    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLLVS_URI);
        pushInt(ip);
        pushShort(port);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        ip = popInt();
        // Read after ip to match marshall.
        port = popShort();
    }

    @Override
    public String toString() {
        return "ProxyItem{" +
                "ip=" + ip +
                ", port=" + port +
                '}';
    }
}
