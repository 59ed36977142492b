/*
 * Stand-in for the IM server (not the real service): the binary IM link on 127.0.0.1, written with
 * the client's own packet classes. The core answers the login-server lookup, the key exchange (in
 * plain), the login by uid and token, ping, time sync and logout, and kicks an older link of the
 * same account; parts add handlers for the other uris.
 */
package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.Packable;
import unnamed.PimExchangeKeyRes;
import unnamed.ProtoPacket;

public class ImServer {
    public interface Handler {
        /** p is read past its header; svid is the service id of a 0x75300004 wrapper, else 0. */
        void handle(Link from, ProtoPacket p, short svid) throws Exception;
    }

    static final int LOOKUP = 0x20001;
    static final int EXCHANGE_KEY = 196710;
    static final int LOGIN = 0x30001;
    static final int LOGIN_RES = 196610;
    static final int PING = 196611;
    static final int TIME_SYNC = 0x3000B;
    static final int TIME_SYNC_RES = 196620;
    static final int LOGOUT = 0x3000A;
    static final int LOGOUT_RES = 196623;
    static final int KICK = 196708;
    static final int SEND_DATA = 0x75300004;

    private final StandIn standIn;
    private final ServerSocket server;
    private final Map<Integer, Handler> handlers = new ConcurrentHashMap<Integer, Handler>();
    private final List<Link> links = new CopyOnWriteArrayList<Link>();

    ImServer(StandIn standIn, int port) throws IOException {
        this.standIn = standIn;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        on(LOOKUP, (from, p, svid) -> {
            // {int 0, short n, n x (int ip with the first octet in the low byte, short port)}
            ProtoPacket res = new ProtoPacket(LOOKUP + 1);
            res.pushInt(0);
            res.pushShort((short) 1);
            res.pushInt(ByteBuffer.wrap(InetAddress.getByName("127.0.0.1").getAddress())
                    .order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
            res.pushShort((short) port());
            from.send(res);
        });
        on(EXCHANGE_KEY, (from, p, svid) -> {
            PimExchangeKeyRes res = new PimExchangeKeyRes();
            res.value = 0;
            res.kind = 0; // the link stays in plain
            from.send(res);
        });
        on(LOGIN, this::login);
        on(PING, (from, p, svid) -> {
            ProtoPacket echo = new ProtoPacket(PING);
            echo.pushInt64(p.popInt64());
            echo.pushInt64(p.popInt64());
            from.send(echo);
        });
        on(TIME_SYNC, (from, p, svid) -> {
            ProtoPacket res = new ProtoPacket(TIME_SYNC_RES);
            res.pushInt64(p.popInt64());
            res.pushInt64(System.currentTimeMillis());
            from.send(res);
        });
        on(LOGOUT, (from, p, svid) -> {
            ProtoPacket res = new ProtoPacket(LOGOUT_RES);
            res.pushInt64(p.popInt64());
            res.pushShort((short) 0);
            from.send(res);
            StandIn.log("im logout " + from.uid);
            from.uid = 0;
        });
        on(SEND_DATA, (from, p, svid) -> {
            short service = p.popShort();
            p.popInt64();
            ProtoPacket inner = new ProtoPacket();
            inner.unmarshall(p.popBytes());
            dispatch(from, inner, service);
        });
        Thread accept = StandIn.daemons("standin-im").newThread(this::acceptAll);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Handles the packets of uri: a top-level packet, or one inside a 0x75300004 wrapper. */
    public void on(int uri, Handler handler) {
        handlers.put(uri, handler);
    }

    /** The links on which uid is logged in. */
    public List<Link> links(long uid) {
        List<Link> out = new ArrayList<Link>();
        for (Link l : links) {
            if (l.uid == uid && uid != 0) {
                out.add(l);
            }
        }
        return out;
    }

    public boolean online(long uid) {
        return !links(uid).isEmpty();
    }

    /** Writes the packet to every link of uid; false when uid has none. */
    public boolean sendTo(long uid, Packable packet) {
        byte[] frame = packet.marshall();
        boolean sent = false;
        for (Link l : links(uid)) {
            sent |= l.send(frame);
        }
        return sent;
    }

    void stop() throws IOException {
        server.close();
        for (Link l : links) {
            l.close();
        }
    }

    private void login(Link from, ProtoPacket p, short svid) {
        long uid = p.popInt64();
        p.popShort();
        p.popInt();
        String xsid = p.popString16();
        String deviceId = p.popString16();
        Account account = standIn.state.account(uid);
        int code = account == null ? 20 : xsid != null && xsid.equals(account.xsid) ? 0 : 19;
        ProtoPacket res = new ProtoPacket(LOGIN_RES);
        res.pushInt(code);
        res.pushInt64(uid);
        res.pushString16(code == 0 ? account.xsid : "");
        res.pushString16("{\"cid\":" + (account == null ? 0 : account.cid) + "}");
        if (code == 0) {
            for (Link old : links(uid)) {
                if (old != from) {
                    // a second login of the account: the older link is kicked off
                    ProtoPacket kick = new ProtoPacket(KICK);
                    kick.pushInt64(uid);
                    kick.pushShort((short) 0);
                    kick.pushShort((short) 1);
                    old.send(kick);
                    old.uid = 0;
                    old.close();
                }
            }
            from.uid = uid;
            from.deviceId = deviceId;
            from.appId = p.getAppid();
        }
        StandIn.log("im login " + uid + " -> " + code);
        from.send(res);
        if (code == 0) {
            standIn.loggedIn(uid);
        }
    }

    private void acceptAll() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Link link = new Link(s);
                links.add(link);
                StandIn.daemons("standin-im-link").newThread(() -> serve(link)).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Link link) {
        try {
            DataInputStream in = new DataInputStream(link.socket.getInputStream());
            while (true) {
                int len = in.readInt();
                byte[] frame = new byte[len];
                ByteBuffer.wrap(frame).putInt(len);
                in.readFully(frame, 4, len - 4);
                ProtoPacket p = new ProtoPacket();
                p.unmarshall(frame);
                dispatch(link, p, (short) 0);
            }
        } catch (EOFException | java.net.SocketException e) {
            // the client closed the link
        } catch (Exception e) {
            StandIn.log("im link failed: " + e);
        } finally {
            links.remove(link);
            link.close();
        }
    }

    private void dispatch(Link from, ProtoPacket p, short svid) throws Exception {
        Handler h = handlers.get(p.getUri());
        if (h == null) {
            StandIn.log("im uri " + p.getUri() + " (svid " + svid + ") has no handler");
            return;
        }
        h.handle(from, p, svid);
    }
}
