/*
 * Stand-in (not the real services) for the locate service (rgeo, sdk/loc, sdk/report), the
 * analytics collector, the IM SDK's log report hosts, the static map picture, the JS SDK token
 * check and the web pages that a chat's link or an h5 app opens, all on
 * the stand-in's HTTP server. Places come from the seed's "places"; what the collector and the
 * report hosts receive is kept in memory.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class SiteApi {
    /** How long a JS SDK token stays good, in seconds. */
    static final long TOKEN_SECONDS = 7200;
    static final int TOKEN_EXPIRED = 401;
    /** A picture for the static map: a 1x1 grey PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    private final StandIn standIn;
    /** The events that the analytics collector took: each upload's content, with its type. */
    public final List<JsonObject> collected = new CopyOnWriteArrayList<JsonObject>();
    /** What the log report hosts took: each report's JSON, with its path. */
    public final List<JsonObject> reports = new CopyOnWriteArrayList<JsonObject>();
    /** The fixes that the locate SDK reported. */
    public final List<String> located = new CopyOnWriteArrayList<String>();
    /** JS SDK tokens handed out, with when (ms) each stops being good. */
    private final Map<String, Long> jsTokens = new ConcurrentHashMap<String, Long>();

    SiteApi(StandIn standIn) {
        this.standIn = standIn;
        standIn.http.route("/locate/v2/rgeo", this::rgeo);
        standIn.http.route("/locate/v2/sdk/loc", this::locate);
        standIn.http.route("/locate/v2/sdk/report", r -> {
            located.add(new String(body(r), StandardCharsets.UTF_8));
            return Reply.json(new JsonObject());
        });
        standIn.http.route("/data/collect.json", this::collect);
        standIn.http.route("/events/api/", this::report);
        standIn.http.route("/v3/staticmap", r -> Reply.bytes("image/png", PNG));
        standIn.http.route("/oauth/validateJSSDKToken", this::validateToken);
        standIn.http.route("/oauth/jssdk/token", this::issueToken);
        standIn.http.route("/web/", this::page);
    }

    /** The seed's place nearest to lat, lng. */
    private JsonObject nearest(double lat, double lng) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : standIn.state.seed.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            double dLat = p.get("lat").getAsDouble() - lat;
            double dLng = p.get("lng").getAsDouble() - lng;
            double d = dLat * dLat + dLng * dLng;
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    private static JsonObject address(JsonObject place) {
        JsonObject a = new JsonObject();
        for (String k : new String[]{"province", "city", "district", "detail"}) {
            a.add(k, place.get(k));
        }
        return a;
    }

    /** GET ?coord=lat,lng,1 -> {"data":{province, city, district, detail}} of the nearest place. */
    private Reply rgeo(Request r) {
        String coord = r.param("coord");
        String[] parts = coord == null ? new String[0] : coord.split(",");
        if (parts.length < 2) {
            return Reply.status(400);
        }
        JsonObject o = new JsonObject();
        o.add("data", address(nearest(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]))));
        return Reply.json(o);
    }

    /**
     * POST ?ci=uuid, the device's radio facts (gzipped: 1 or 0): the GPS fix it holds, else the
     * place whose Wi-Fi it sees; {"data":{}} when neither.
     */
    private Reply locate(Request r) throws IOException {
        JsonObject holder = JsonParser.parseString(new String(body(r), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject data = new JsonObject();
        JsonObject coords = null;
        JsonObject place = null;
        if (holder.has("gps")) {
            JsonObject gps = holder.getAsJsonObject("gps");
            coords = new JsonObject();
            coords.add("lat", gps.get("glat"));
            coords.add("lng", gps.get("glon"));
            coords.add("accuracy", gps.get("gaccu"));
            place = nearest(gps.get("glat").getAsDouble(), gps.get("glon").getAsDouble());
        } else if (holder.has("wifis")) {
            for (JsonElement w : holder.getAsJsonArray("wifis")) {
                String mac = w.getAsJsonObject().get("mac").getAsString();
                for (JsonElement e : standIn.state.seed.getAsJsonArray("places")) {
                    JsonObject p = e.getAsJsonObject();
                    if (place == null && p.has("wifi") && p.get("wifi").getAsString().equalsIgnoreCase(mac)) {
                        place = p;
                        coords = new JsonObject();
                        coords.add("lat", p.get("lat"));
                        coords.add("lng", p.get("lng"));
                        coords.addProperty("accuracy", 40);
                    }
                }
            }
        }
        if (coords != null) {
            data.addProperty("locationID", String.valueOf(standIn.state.newId()));
            data.add("coords", coords);
            data.add("address", address(place));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return Reply.json(o);
    }

    /** POST form type, content={..., evs:[{nm, tm, val}]}, maybe gzipped -> {"status":200}. */
    private Reply collect(Request r) throws IOException {
        String form = new String(body(r), StandardCharsets.UTF_8);
        String type = null;
        String content = null;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String k = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (k.equals("type")) {
                    type = v;
                } else if (k.equals("content")) {
                    content = v;
                }
            }
        }
        JsonObject o = new JsonObject();
        if (content == null) {
            o.addProperty("status", 400);
            return Reply.json(o);
        }
        JsonObject upload = JsonParser.parseString(content).getAsJsonObject();
        upload.addProperty("type", type);
        collected.add(upload);
        JsonArray evs = upload.getAsJsonArray("evs");
        StandIn.log("collector: " + type + " " + (evs == null ? 0 : evs.size()) + " events from uid " + upload.get("uid"));
        o.addProperty("status", 200);
        return Reply.json(o);
    }

    /** The SDK log (/events/api/sdk/v1/xm) and error packet (/events/api/error/v1/packet) reports. */
    private Reply report(Request r) {
        JsonObject o = r.json().deepCopy();
        o.addProperty("path", r.path);
        reports.add(o);
        return Reply.rescode(0, "ok");
    }

    /**
     * {appKey, jsAccessToken} -> data{expirationIn} (seconds left) for a token that this stand-in
     * handed out and that is still good; rescode 401 otherwise.
     */
    private Reply validateToken(Request r) {
        if (standIn.caller(r) == null) {
            return Reply.rescode(AccountApi.NOT_LOGGED_IN, "登录已过期");
        }
        Long until = r.param("jsAccessToken") == null ? null : jsTokens.get(r.param("jsAccessToken"));
        long left = until == null ? 0 : (until - System.currentTimeMillis()) / 1000;
        if (left <= 0) {
            return Reply.rescode(TOKEN_EXPIRED, "token 已过期");
        }
        JsonObject data = new JsonObject();
        data.addProperty("expirationIn", left);
        return Reply.ok(data);
    }

    /** A page's server side: a new JS SDK token for appKey; seconds may shorten its life. */
    private Reply issueToken(Request r) {
        String token = standIn.state.newSecret();
        jsTokens.put(token, System.currentTimeMillis() + r.longParam("seconds", TOKEN_SECONDS) * 1000);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("appKey", r.param("appKey"));
        return Reply.ok(data);
    }

    /**
     * /web/<name>.html: a page titled with the seed's micro app of that url, else with its name;
     * its script asks the bridge (mtxm://auth) for a token from /oauth/jssdk/token.
     */
    private Reply page(Request r) {
        String name = r.path.substring("/web/".length()).replace(".html", "");
        String title = name;
        for (JsonElement e : standIn.state.seed.getAsJsonArray("microApps")) {
            JsonObject app = e.getAsJsonObject();
            if (app.has("url") && app.get("url").getAsString().equals(r.path)) {
                title = app.get("name").getAsString();
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1><p id=\"auth\"></p><script>"
                + "function onAuth(r){document.getElementById('auth').textContent=r.result==1?'ok':'refused';}"
                + "var x=new XMLHttpRequest();x.open('GET','/oauth/jssdk/token?appKey=" + name + "',false);x.send();"
                + "var t=JSON.parse(x.responseText).data.token;"
                + "location.href='mtxm://auth?appId=" + name + "&token='+t+'&cb=onAuth';"
                + "</script></body></html>";
        return Reply.text("text/html;charset=utf-8", html);
    }

    /** The body, ungzipped when its header (gzipped: 1, or Content-Encoding: gzip) says so. */
    private static byte[] body(Request r) throws IOException {
        if ("1".equals(r.header("gzipped")) || "gzip".equalsIgnoreCase(r.header("Content-Encoding"))) {
            return Request.readAll(new GZIPInputStream(new ByteArrayInputStream(r.body)));
        }
        return r.body;
    }
}
