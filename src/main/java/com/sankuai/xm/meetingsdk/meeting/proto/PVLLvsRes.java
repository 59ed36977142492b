/*
 * Serializes vlid, sid and a list of ProxyItem entries, with the list nested as a packet array.
 * marshall copies the list into a Packable[] for pushPacketArray. unmarshall rebuilds the list
 * from popPacketArray typed by ProxyItem.class.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import java.util.ArrayList;
import java.util.List;

import unnamed.Packable;
import unnamed.ProtoPacket;

public class PVLLvsRes extends ProtoPacket {
    /**vlid*/
    public int vlid;
    /**sessionid*/
    public long sid;
    /**
     * Created empty so that unmarshall can append without a null check. Raw new ArrayList() is
     * accepted here through an unchecked conversion.
     */
    public List<ProxyItem> proxylist = new ArrayList();

    @Override
    public byte[] marshall() {
        setUri(ProtoIds.PVLLVS_URI);
        pushInt(vlid);
        pushInt64(sid);
        // A null or empty list leaves this null, so pushPacketArray receives null rather than a
        // zero-length array.
        Packable[] proxyItems = null;
        if (proxylist != null && proxylist.size() > 0) {
            proxyItems = new Packable[proxylist.size()];
            for (int i = 0; i < proxyItems.length; ++i) {
                // The copy is element by element because pushPacketArray takes Packable[], not a
                // List.
                proxyItems[i] = proxylist.get(i);
            }
        }
        pushPacketArray(proxyItems);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        vlid = popInt();
        sid = popInt64();
        Packable[] list = popPacketArray(ProxyItem.class);
        // Entries are appended to the existing proxylist, so unmarshall a fresh instance. An
        // empty array comes back as null.
        if (list != null) {
            for (Packable packable : list) {
                // The cast expects each element to be a ProxyItem, as asked for by ProxyItem.class
                // above. Any other element type would throw ClassCastException.
                proxylist.add((ProxyItem) packable);
            }
        }
    }
    @Override
    public String toString(){
        return "PVLLvsRes{vlid=" + vlid +
                ", sid=" + sid +
                ", proxylist=" + proxylist + "}";
    }
}
