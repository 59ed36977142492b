package unnamed;

public class KeepAliveHandler implements PacketHandler {

    private PushNetworkMonitor monitor;

    public KeepAliveHandler(PushNetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void handle(Packet packet) {
        monitor.onAckReceived();
    }

}
