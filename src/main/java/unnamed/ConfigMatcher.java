package unnamed;

public class ConfigMatcher implements PacketMatcher {

    @Override
    public boolean matches(Packet packet) {
        return packet instanceof AppListResult;
    }

}
