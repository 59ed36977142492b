/*
 * Media binding packet carrying meeting id, session id, two address ints and a port. mp_port is
 * written between mp_tcpip and mp_udpip, not in declaration order, and unmarshall reads the same
 * sequence. The port travels as a signed short, so a port of 40000 reads back as -25536.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import unnamed.ProtoPacket;

public class PVLBindMedia extends ProtoPacket {
	public int vlid;
	public int sid;
	public int mp_tcpip;
	public short mp_port;
	public int mp_udpip;

	@Override
	public byte[] marshall() {
		setUri(72089608);
		pushInt(vlid);
		pushInt(sid);
		pushInt(mp_tcpip);
		pushShort(mp_port);
		pushInt(mp_udpip);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] data) {
		super.unmarshall(data);
		vlid = popInt();
		sid = popInt();
		mp_tcpip = popInt();
		mp_port = popShort();
		mp_udpip = popInt();
	}

	@Override
	public String toString() {
		return "PVLBindMedia" + "{" + 
				"vlid=" + vlid +
				", sid=" + sid +
				", mp_tcpip=" + mp_tcpip +
				", mp_port=" + mp_port +
				", mp_udpip=" + mp_udpip +
				"}";
	}

}
