/*
 * Stand-in for the client's HTTP API servers (not the real service): one JDK HTTP server on
 * 127.0.0.1 that answers every HTTP host the client names, by path. Parts add their routes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;

public class HttpApi {
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private final HttpServer server;
    /** By path prefix; the longest prefix that matches wins. */
    private final Map<String, Handler> routes = new ConcurrentSkipListMap<String, Handler>();

    HttpApi(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        server.setExecutor(Executors.newCachedThreadPool(StandIn.daemons("standin-http")));
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Routes the paths that start with prefix (an exact path is its own prefix) to handler. */
    public void route(String prefix, Handler handler) {
        routes.put(prefix, handler);
    }

    void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Handler handler = null;
            String best = "";
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (request.path.startsWith(e.getKey()) && e.getKey().length() > best.length()) {
                    best = e.getKey();
                    handler = e.getValue();
                }
            }
            reply = handler == null ? Reply.status(404) : handler.handle(request);
            StandIn.log("http " + request.method + " " + request.path + " -> " + reply.status);
        } catch (Exception e) {
            StandIn.log("http " + exchange.getRequestURI() + " failed: " + e);
            reply = Reply.status(500);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.getResponseHeaders().set("Server", "standin");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }
}
