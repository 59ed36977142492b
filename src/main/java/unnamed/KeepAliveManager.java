package unnamed;

import android.content.Context;

import com.sankuai.mtmp.PushConnection;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches that the push connection stays alive: every packet that arrives (packetHandler, added
 * with a PacketPredicate that accepts all) counts as a sign of life. When none has come for
 * TIMEOUT, or the connection has closed, the client gets KEEP_ALIVE_TIMEOUT and reconnects.
 */
public class KeepAliveManager {
    private static final long TIMEOUT = 5 * 60 * 1000L;
    private static final long CHECK_INTERVAL = 30 * 1000L;

    private final PushClient client;
    private PushConnection connection;
    private Timer timer;
    private volatile long lastActive;

    final PacketHandler packetHandler = new PacketHandler() {
        @Override
        public void handle(Packet packet) {
            reset();
        }
    };

    public KeepAliveManager(Context context, PushClient client) {
        this.client = client;
    }

    public void setConnection(PushConnection connection) {
        this.connection = connection;
    }

    public synchronized void start() {
        stop();
        reset();
        timer = new Timer("keep_alive", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                check();
            }
        }, CHECK_INTERVAL, CHECK_INTERVAL);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void reset() {
        lastActive = System.currentTimeMillis();
    }

    final void check() {
        PushConnection conn = connection;
        boolean closed = conn != null && !conn.isConnected();
        if (closed || System.currentTimeMillis() - lastActive > TIMEOUT) {
            stop();
            client.postEvent(ConnectionEvent.KEEP_ALIVE_TIMEOUT);
        }
    }
}
