package unnamed;

import java.io.Serializable;

/**
 * A packet of the push (mtmp) connection. PushConnection hands each received packet to the
 * PacketHandlers whose PacketMatcher accepts it; the matchers tell the kinds apart by type.
 * The push connection sends packets as serialized objects.
 */
public interface Packet extends Serializable {
}
