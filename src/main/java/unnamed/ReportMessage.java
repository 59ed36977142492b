package unnamed;

/**
 * What became of one pushed notification (received, a duplicate, or its app not installed),
 * reported back to the push server by packet id and push id.
 */
public class ReportMessage implements Packet {
    public static final int STATUS_RECEIVED = 1;
    public static final int STATUS_DUPLICATE = 2;
    public static final int STATUS_NOT_INSTALLED = 3;

    private String type = PacketTypes.REPORT;
    private String packetId;
    private String pushId;
    private int status;

    public static ReportMessage create(String packetId, String pushId, int status) {
        ReportMessage report = new ReportMessage();
        report.packetId = packetId;
        report.pushId = pushId;
        report.status = status;
        return report;
    }

    public String getType() {
        return type;
    }

    public String getPacketId() {
        return packetId;
    }

    public String getPushId() {
        return pushId;
    }

    public int getStatus() {
        return status;
    }
}
