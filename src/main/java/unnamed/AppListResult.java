package unnamed;

/**
 * The packages on this device that take push messages, sent to the push server (AppListHelper).
 */
public class AppListResult implements Packet {
    private String packetId;
    private String packages;
    private String availableApp;
    private String sdkApp;

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public void setAvailableApp(String availableApp) {
        this.availableApp = availableApp;
    }

    public void setSdkApp(String sdkApp) {
        this.sdkApp = sdkApp;
    }
}
