package unnamed;

public class StatusMatcher implements PacketMatcher {
    @Override
    public boolean matches(Packet packet) {
        return packet instanceof StatusMessage;
    }
}
