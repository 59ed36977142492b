package unnamed;

public class AppQueryMatcher implements PacketMatcher {

    @Override
    public boolean matches(Packet packet) {
        return packet instanceof AppQueryRequest;
    }

}
