/*
 * Stand-in for the servers that the client talks to (not the real services): the IM server, its
 * HTTP API and the other HTTP hosts, and the push server, all on 127.0.0.1, with their state in
 * memory. main starts them at the ports that the settings name by default; start() is for a test
 * or the start in the same process, and points the client's settings at what it bound.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadFactory;
import java.util.function.LongConsumer;

public class StandIn {
    public static final int IM_PORT = 5222;
    public static final int HTTP_PORT = 8080;
    public static final int PUSH_PORT = 5223;

    public final State state;
    public final ImServer im;
    public final HttpApi http;
    public final int pushPort;
    /** The push server's part, with the locate, analytics, log report and web page hosts. */
    public final PushApi push;
    private final List<LongConsumer> onLogin = new ArrayList<LongConsumer>();
    private final List<Notifier> notifiers = new ArrayList<Notifier>();
    private final List<AutoCloseable> parts = new ArrayList<AutoCloseable>();

    private StandIn(int imPort, int httpPort, int pushPort) throws IOException {
        state = new State();
        im = new ImServer(this, imPort == 0 ? freeShortPort() : imPort);
        http = new HttpApi(httpPort);
        this.pushPort = pushPort == 0 ? freeShortPort() : pushPort;
        new AccountApi(this);
        new ChatApi(this);
        new PeopleApi(this);
        new WorkApi(this);
        push = new PushApi(this);
    }

    /**
     * Starts every stand-in server; a port of 0 takes a free one (the IM and push ports below
     * 32768: the client keeps ports in a short). Sets the client's settings to what it bound.
     */
    public static synchronized StandIn start(int imPort, int httpPort, int pushPort) throws IOException {
        StandIn s = new StandIn(imPort, httpPort, pushPort);
        String api = "127.0.0.1:" + s.http.port();
        System.setProperty("dx.im.server", "127.0.0.1:" + s.im.port());
        System.setProperty("dx.api.server", api);
        System.setProperty("dx.push.server", api);
        System.setProperty("dx.meeting.api", "http://" + api);
        System.setProperty("dx.analytics.url", "http://" + api + "/data/collect.json");
        System.setProperty("rhino.server", "http://" + api);
        log("im 127.0.0.1:" + s.im.port() + ", http " + api + ", push link 127.0.0.1:" + s.pushPort);
        return s;
    }

    public static void main(String[] args) throws Exception {
        start(IM_PORT, HTTP_PORT, PUSH_PORT);
        Thread.currentThread().join();
    }

    /** http://127.0.0.1:port, the base of every URL that the stand-in hands out. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.port();
    }

    /**
     * The logged-in account that an API request comes from: header (or parameter) u, with ck, when
     * given, the session id of its last login; null otherwise.
     */
    public Account caller(Request r) {
        Account a = state.account(r.uid());
        String ck = r.header("ck");
        return a == null || a.xsid == null || (ck != null && !ck.equals(a.xsid)) ? null : a;
    }

    /** Runs after each successful IM login, with the account's uid. */
    public void onLogin(LongConsumer listener) {
        onLogin.add(listener);
    }

    /** The push part's way to a device: notifies uid, whose IM link is down, of content. */
    public interface Notifier {
        void notify(long uid, JsonObject content);
    }

    public void onOffline(Notifier notifier) {
        notifiers.add(notifier);
    }

    /**
     * Called for a message to uid while its IM link is down: content is the notification's JSON
     * (msgTitle, message, type, sourceType, msgCategory, peerUid, pubUid).
     */
    public void offline(long uid, JsonObject content) {
        for (Notifier n : notifiers) {
            n.notify(uid, content);
        }
    }

    /** A part's server that stop() closes. */
    public void closes(AutoCloseable part) {
        parts.add(part);
    }

    void loggedIn(long uid) {
        for (LongConsumer l : onLogin) {
            l.accept(uid);
        }
    }

    public void stop() throws Exception {
        im.stop();
        http.stop();
        for (AutoCloseable c : parts) {
            c.close();
        }
    }

    /** The stand-in's log: where an SMS code shows, in place of the SMS. */
    public static void log(String line) {
        System.out.println("[standin] " + line);
    }

    static ThreadFactory daemons(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    private static int freeShortPort() throws IOException {
        for (int port = 20000 + (int) (Math.random() * 10000); ; port++) {
            try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
                return s.getLocalPort();
            } catch (IOException taken) {
                if (port > 32000) {
                    port = 20000;
                }
            }
        }
    }
}
