package unnamed;

public class ReportMatcher implements PacketMatcher {
    @Override
    public boolean matches(Packet packet) {
        return packet instanceof ReportMessage && PacketTypes.REPORT.equals(((ReportMessage) packet).getType());
    }
}
