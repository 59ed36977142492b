package com.sankuai.xm.meetingsdk.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Small helpers of the meeting SDK: message ids, server addresses and packet type peeking.
 */
public class Utils {

    /**
     * A new random id for a message sent into a room.
     */
    public static String getUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The server sends IPv4 addresses as ints with the first octet in the low byte, as the IM
     * side reads them too.
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * The uri of a marshalled packet: the int after the 4-byte length in the packet head, or 0
     * for data too short to hold one.
     */
    public static int getUri(byte[] packet) {
        if (packet == null || packet.length < 8) {
            return 0;
        }
        return ByteBuffer.wrap(packet).getInt(4);
    }
}
