/*
 * Stand-in for the client's HTTP API servers (not the real service): one HTTP request as a route
 * handler of the stand-in reads it.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final byte[] body;
    private final HttpExchange exchange;
    private JsonObject json;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        query = form(exchange.getRequestURI().getRawQuery());
        body = readAll(exchange.getRequestBody());
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The address that the request came from. */
    public String remoteHost() {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; a form body or the query's parameters as string members. */
    public JsonObject json() {
        if (json == null) {
            String text = text().trim();
            if (text.startsWith("{")) {
                json = JsonParser.parseString(text).getAsJsonObject();
            } else {
                json = new JsonObject();
                for (Map.Entry<String, String> e : form(text.contains("=") ? text : null).entrySet()) {
                    json.addProperty(e.getKey(), e.getValue());
                }
            }
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (!json.has(e.getKey())) {
                    json.addProperty(e.getKey(), e.getValue());
                }
            }
        }
        return json;
    }

    /** A parameter of the query, the form or the JSON body's top level, as text; null if absent. */
    public String param(String name) {
        JsonElement e = json().get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public long longParam(String name, long otherwise) {
        String v = param(name);
        return v == null || v.isEmpty() ? otherwise : Long.parseLong(v);
    }

    /** The account that the request names: header u, else parameter u or uid; 0 if none. */
    public long uid() {
        String u = header("u");
        if (u == null || u.isEmpty()) {
            u = param("u") != null ? param("u") : param("uid");
        }
        return u == null || u.isEmpty() ? 0 : Long.parseLong(u);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
