package unnamed;

public class StatusHandler implements PacketHandler {

    private NetworkMonitor monitor;

    public StatusHandler(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void handle(Packet packet) {
        StatusMessage sm = (StatusMessage) packet;
        boolean active = sm.isActive();
        if (active) {
            monitor.setActive(true);
        }
    }
}
