package unnamed;

public class StatusHandler implements PacketHandler {

    private PushNetworkMonitor monitor;

    public StatusHandler(PushNetworkMonitor monitor) {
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
