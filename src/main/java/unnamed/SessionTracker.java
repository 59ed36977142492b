package unnamed;

import com.sankuai.mtmp.PushConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the push client's packets on the current connection. Packets given before the session has
 * started wait and go out when it starts.
 */
public class SessionTracker {
    private final Logger logger;
    private PushConnection connection;
    private boolean started;
    private final List<Packet> pending = new ArrayList<Packet>();

    public SessionTracker(Logger logger) {
        this.logger = logger;
    }

    public synchronized void setConnection(PushConnection connection) {
        this.connection = connection;
    }

    public synchronized void start() {
        started = true;
        List<Packet> waiting = new ArrayList<Packet>(pending);
        pending.clear();
        for (Packet packet : waiting) {
            send(packet);
        }
    }

    public synchronized void send(Packet packet) {
        if (!started || connection == null || !connection.isConnected()) {
            started = false;
            pending.add(packet);
            return;
        }
        try {
            connection.sendPacket(packet);
        } catch (Exception e) {
            logger.error("PUSH", "[send]failed: " + e);
            pending.add(packet);
        }
    }
}
