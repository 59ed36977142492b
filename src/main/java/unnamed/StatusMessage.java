package unnamed;

/**
 * The push server's word on this client's session; StatusHandler marks the link active when it
 * says so.
 */
public class StatusMessage implements Packet {
    private final boolean active;

    public StatusMessage(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
