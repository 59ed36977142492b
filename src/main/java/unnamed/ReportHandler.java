package unnamed;

public class ReportHandler implements PacketHandler {
    @Override
    public void handle(Packet packet) {
        ReportMessage reportMessage = (ReportMessage) packet;
        reportMessage.getPacketId();
        reportMessage.getPushId();
    }
}
