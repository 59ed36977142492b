// Stands in for the connection of the push SDK com.sankuai.mtmp, which no registry serves.
// A plain TCP link to the host and port of the configuration: the service name and the client's
// description go first, then packets both ways as serialized Java objects. Each packet that
// arrives goes to every handler whose matcher accepts it, on the connection's reader thread.
package com.sankuai.mtmp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.Packet;
import unnamed.PacketHandler;
import unnamed.PacketMatcher;

public class PushConnection {
    private static final int CONNECT_TIMEOUT = 10000;

    private final ConnectionConfiguration config;
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final List<Object[]> handlers = new CopyOnWriteArrayList<Object[]>();
    private Socket socket;
    private ObjectOutputStream out;
    private volatile boolean connected;

    public PushConnection(ConnectionConfiguration config) {
        this.config = config;
    }

    public void addConnectionListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void addPacketHandler(PacketHandler handler, PacketMatcher matcher) {
        handlers.add(new Object[]{handler, matcher});
    }

    public synchronized void connect() throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(config.getHost(), config.getPort()), CONNECT_TIMEOUT);
        out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
        out.writeObject(config.getServiceName());
        out.writeObject(config.getClientInfo());
        out.flush();
        socket = s;
        connected = true;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readPackets();
            }
        }, "mtmp_reader");
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        close();
        for (ConnectionListener listener : listeners) {
            listener.connectionClosed();
        }
    }

    public synchronized void sendPacket(Packet packet) throws IOException {
        if (!connected) {
            throw new IOException("not connected");
        }
        out.writeObject(packet);
        out.flush();
        out.reset();
    }

    private synchronized void close() {
        connected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    private void readPackets() {
        Socket s = socket;
        try {
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
            while (connected) {
                Object o = in.readObject();
                if (o instanceof Packet) {
                    dispatch((Packet) o);
                }
            }
        } catch (Exception e) {
            // a read failing after disconnect() is the close itself, not an error
            if (connected) {
                close();
                for (ConnectionListener listener : listeners) {
                    listener.connectionClosedOnError(e);
                }
            }
        }
    }

    private void dispatch(Packet packet) {
        List<PacketHandler> accepted = new ArrayList<PacketHandler>();
        for (Object[] entry : handlers) {
            if (((PacketMatcher) entry[1]).matches(packet)) {
                accepted.add((PacketHandler) entry[0]);
            }
        }
        for (PacketHandler handler : accepted) {
            handler.handle(packet);
        }
    }
}
