/*
 * Holds one named log event with its parameter map and creation time, and renders it as a JSON
 * object with keys nm, val and ts. LogReporter writes each event's toString as one line of its log
 * file.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogEvent {

    private String name;
    private Map<String, Object> params;
    private long timestamp;

    public LogEvent(String name, Map<String, Object> params) {
        this.name = name;
        this.params = params;
        timestamp = System.currentTimeMillis();
    }

    /**
     * Does nothing when the event was built with a null map, and the map given to the constructor
     * must accept puts.
     */
    public void putParam(String key, String value) {
        if (params != null) {
            params.put(key, value);
        }
    }

    @Override
    public String toString() {
        JSONObject json = toJson();
        return json != null ? json.toString() : "";
    }

    /**
     * Returns null if any put throws JSONException, and toString then yields an empty string. The
     * val key is left out when params is null or empty.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("nm", name);
            JSONObject jo = new JSONObject();
            if (params != null && !params.isEmpty()) {
                Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    jo.put(entry.getKey(), entry.getValue());
                }

                json.put("val", jo);
            }
            json.put("ts", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    @Override
    protected void finalize() throws Throwable {
        if (params != null) {
            params = null;
        }
        super.finalize();
    }
}
