package unnamed;

/**
 * A packet of the push (mtmp) connection. PushConnection hands each received packet to the
 * PacketHandlers whose PacketMatcher accepts it; the matchers tell the kinds apart by type.
 */
public interface Packet {
}
