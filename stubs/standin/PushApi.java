/*
 * Stand-in for the push server (not the real service): registration, the TCP push link on
 * standIn.pushPort and the pull (polling / report) over HTTP on the stand-in's HTTP server. It
 * notifies an account whose IM link is down of a message for it: on the push link of the device
 * that the account last logged in from, else kept until that device pulls. The locate service,
 * the analytics collector, the log report hosts and the web pages are SiteApi's.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AckMessage;
import unnamed.NotificationMessage;
import unnamed.ReportMessage;

public class PushApi {
    /** The package that the client's notifications are for. */
    static final String APP = "com.sankuai.xmpp";
    /** Less than the client's 5 minutes without a packet, after which it drops the link. */
    private static final long KEEP_ALIVE_SECONDS = 240;

    /** A registered device: its token, its Android id, its push link when one is open. */
    static final class Device {
        final String token;
        String androidId;
        volatile PushLink link;
        /** Notifications not yet reported as received, by packet id. */
        final Map<String, NotificationMessage> unreported = new ConcurrentHashMap<String, NotificationMessage>();

        Device(String token) {
            this.token = token;
        }
    }

    final class PushLink {
        final Socket socket;
        final Device device;
        private ObjectOutputStream out;

        PushLink(Socket socket, Device device) {
            this.socket = socket;
            this.device = device;
        }

        synchronized boolean send(Object packet) {
            try {
                if (out == null) {
                    out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                }
                out.writeObject(packet);
                out.flush();
                out.reset();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            if (device.link == this) {
                device.link = null;
            }
            links.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    private final StandIn standIn;
    private final ServerSocket server;
    private final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
    /** The Android id of the device that each account last logged in from on the IM link. */
    private final Map<Long, String> lastDevice = new ConcurrentHashMap<Long, String>();
    /** The device that last registered from each address: a push link names no token. */
    private final Map<String, Device> lastRegistered = new ConcurrentHashMap<String, Device>();
    private final List<PushLink> links = new CopyOnWriteArrayList<PushLink>();
    /** The locate, analytics, log report and web page hosts. */
    public final SiteApi site;
    /** Every notification handed out. */
    public final List<NotificationMessage> sent = new CopyOnWriteArrayList<NotificationMessage>();

    PushApi(StandIn standIn) throws IOException {
        this.standIn = standIn;
        server = new ServerSocket(standIn.pushPort, 50, InetAddress.getByName("127.0.0.1"));
        standIn.closes(server);
        standIn.closes(() -> {
            for (PushLink l : links) {
                l.close();
            }
        });
        standIn.http.route("/register/v1", this::register);
        standIn.http.route("/polling/v1/", this::poll);
        standIn.http.route("/report/v1/", this::report);
        standIn.onLogin(uid -> {
            for (Link l : standIn.im.links(uid)) {
                if (l.deviceId != null) {
                    lastDevice.put(uid, l.deviceId);
                }
            }
        });
        standIn.onOffline(this::notify);
        StandIn.daemons("standin-push").newThread(this::acceptAll).start();
        ScheduledExecutorService alive = Executors.newSingleThreadScheduledExecutor(StandIn.daemons("standin-push-alive"));
        alive.scheduleAtFixedRate(() -> {
            for (PushLink l : links) {
                l.send(new AckMessage());
            }
        }, KEEP_ALIVE_SECONDS, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
        standIn.closes(alive::shutdownNow);
        site = new SiteApi(standIn);
    }

    /** Whether a device holds a push link now. */
    public boolean linked() {
        return !links.isEmpty();
    }

    /** Form {version, did, aid, mac, token}: a known token keeps its device, else a new one. */
    private Reply register(Request r) {
        String token = r.param("token");
        Device d = token == null ? null : devices.get(token);
        if (d == null) {
            d = new Device(standIn.state.newSecret());
            devices.put(d.token, d);
        }
        d.androidId = r.param("aid") == null ? "" : r.param("aid");
        lastRegistered.put(r.remoteHost(), d);
        JsonObject at = new JsonObject();
        at.addProperty("host", "127.0.0.1");
        at.addProperty("port", String.valueOf(server.getLocalPort()));
        JsonObject o = new JsonObject();
        o.addProperty("token", d.token);
        o.add("server", at);
        StandIn.log("push register aid=" + d.androidId + " -> " + d.token);
        return Reply.json(o);
    }

    /** GET /polling/v1/<token>: what the device has not reported yet. */
    private Reply poll(Request r) {
        Device d = devices.get(r.path.substring("/polling/v1/".length()));
        if (d == null) {
            return Reply.status(404);
        }
        JsonArray data = new JsonArray();
        for (NotificationMessage m : d.unreported.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("type", "notification");
            o.addProperty("id", m.getPacketId());
            o.addProperty("from", "push");
            o.addProperty("to", m.getTargetPackage());
            o.addProperty("content", m.getContent());
            o.addProperty("pushid", m.getPushId());
            data.add(o);
        }
        JsonObject ctl = new JsonObject();
        ctl.addProperty("wait", 30);
        JsonObject o = new JsonObject();
        o.add("ctl", ctl);
        o.add("data", data);
        return Reply.json(o);
    }

    /** POST /report/v1/<token>, form content={client, pv, report:[{id, pushid, status}]}. */
    private Reply report(Request r) {
        Device d = devices.get(r.path.substring("/report/v1/".length()));
        String content = r.param("content");
        if (d == null || content == null) {
            return Reply.status(404);
        }
        for (JsonElement e : JsonParser.parseString(content).getAsJsonObject().getAsJsonArray("report")) {
            d.unreported.remove(e.getAsJsonObject().get("id").getAsString());
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return Reply.json(o);
    }

    /** A message for uid, whose IM link is down, as a notification to the device it used last. */
    private void notify(long uid, JsonObject content) {
        String androidId = lastDevice.get(uid);
        for (Device d : devices.values()) {
            if (androidId == null || !androidId.equals(d.androidId)) {
                continue;
            }
            NotificationMessage m = new NotificationMessage();
            m.setPacketId(String.valueOf(standIn.state.newId()));
            m.setPushId(String.valueOf(standIn.state.newId()));
            m.setFrom("push");
            m.setTo(APP);
            m.setContent(content.toString());
            d.unreported.put(m.getPacketId(), m);
            sent.add(m);
            PushLink l = d.link;
            StandIn.log("push to " + uid + (l != null && l.send(m) ? " on the push link" : ", kept for the pull"));
        }
    }

    private void acceptAll() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                StandIn.daemons("standin-push-link").newThread(() -> serve(s)).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** "mtmp", the client's description, then ReportMessages for what was sent on the link. */
    private void serve(Socket s) {
        Device d = lastRegistered.get(s.getInetAddress().getHostAddress());
        if (d == null) {
            closeQuietly(s);
            return;
        }
        PushLink link = new PushLink(s, d);
        try {
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
            Object service = in.readObject();
            Object info = in.readObject();
            StandIn.log("push link " + service + " " + info + " for " + d.token);
            PushLink old = d.link;
            d.link = link;
            links.add(link);
            if (old != null) {
                old.close();
            }
            List<NotificationMessage> waiting = new ArrayList<NotificationMessage>(d.unreported.values());
            for (NotificationMessage m : waiting) {
                link.send(m);
            }
            while (true) {
                Object o = in.readObject();
                if (o instanceof ReportMessage) {
                    ReportMessage report = (ReportMessage) o;
                    d.unreported.remove(report.getPacketId());
                    StandIn.log("push report " + report.getPacketId() + " status " + report.getStatus());
                }
            }
        } catch (Exception e) {
            link.close();
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // closed already
        }
    }
}
