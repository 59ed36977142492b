/*
 * Stand-in for the client's HTTP API servers (not the real service): the answer of a route.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class Reply {
    private static final Gson GSON = new Gson();
    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** A JSON document: a JsonElement, a map, a list or any object that Gson writes. */
    public static Reply json(Object doc) {
        String text = doc instanceof JsonElement ? doc.toString() : GSON.toJson(doc);
        return new Reply(200, "application/json;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** {"rescode":0,"data":data}: the form of the IM platform's APIs. */
    public static Reply ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("rescode", 0);
        o.add("data", data == null ? new JsonObject() : data);
        return json(o);
    }

    /** {"rescode":code,"msg":msg}: a refusal in the IM platform's form. */
    public static Reply rescode(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("rescode", code);
        o.addProperty("msg", msg);
        return json(o);
    }

    /** {"code":code,"msg":msg}: the account service's form (code 0 = done). */
    public static Reply code(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (msg != null) {
            o.addProperty("msg", msg);
        }
        return json(o);
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    public static Reply text(String contentType, String body) {
        return new Reply(200, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply status(int status) {
        return new Reply(status, "text/plain", new byte[0]);
    }
}
