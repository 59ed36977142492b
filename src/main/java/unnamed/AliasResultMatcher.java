package unnamed;

public class AliasResultMatcher implements PacketMatcher {
    @Override
    public boolean matches(Packet packet) {
        return packet instanceof AliasResult;
    }
}
