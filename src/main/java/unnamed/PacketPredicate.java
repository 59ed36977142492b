package unnamed;

/**
 * Accepts every packet: whatever arrives on the push connection shows that it is alive, so
 * KeepAliveManager's handler sees all of them.
 */
public class PacketPredicate implements PacketMatcher {

    @Override
    public boolean matches(Packet packet) {
        return packet != null;
    }
}
