package unnamed;

public class AppListMatcher implements PacketMatcher {

    @Override
    public boolean matches(Packet packet) {
        return packet instanceof AppListResult;
    }

}
