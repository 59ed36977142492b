package unnamed;

public class KeepAliveHandler implements PacketHandler {

    private NetworkMonitor monitor;

    public KeepAliveHandler(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void handle(Packet packet) {
        monitor.onAckReceived();
    }

}
