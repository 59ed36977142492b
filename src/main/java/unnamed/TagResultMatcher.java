package unnamed;

public class TagResultMatcher implements PacketMatcher {

    @Override
    public boolean matches(Packet packet) {
        return packet instanceof TagResult;
    }

}
