/*
 * Stand-in for the IM server (not the real service): one client connection on the IM port.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import unnamed.Packable;

public class Link {
    final Socket socket;
    private final OutputStream out;
    /** The account logged in on this link; 0 before the login. */
    public volatile long uid;
    public volatile String deviceId;
    /** The app id in the header of its login, which the server puts in the header of what it relays from it. */
    public volatile short appId;

    Link(Socket socket) throws IOException {
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    /** Writes one packet; false when the link is gone. */
    public boolean send(Packable packet) {
        return send(packet.marshall());
    }

    public synchronized boolean send(byte[] frame) {
        try {
            out.write(frame);
            out.flush();
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
