package unnamed;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper {

    private JSONObject json;

    /**
     * Content that fails to parse leaves json null, after which every getter throws
     * NullPointerException.
     */
    public JsonWrapper(String content) {
        try {
            json = new JSONObject(content);
        } catch (Exception e) {
            json = null;
        }
    }

    public JsonWrapper(JSONObject js) {
        this.json = js;
    }

    /**
     * A missing key or a JSON null gives null rather than throwing.
     */
    public JsonWrapper getObject(String name) throws JSONException {
        if (json.isNull(name) || !json.has(name)) {
            return null;
        }
        JSONObject object = json.getJSONObject(name);
        return new JsonWrapper(object);
    }

    /**
     * A missing key or a JSON null gives -1, which cannot be told apart from a stored -1.
     */
    public int getInt(String name) throws JSONException {
        if (json.isNull(name) || !json.has(name)) {
            return -1;
        }
        return json.getInt(name);
    }

    public JSONArray getArray(String name) throws JSONException {
        if (json.isNull(name) || !json.has(name)) {
            return null;
        }
        return json.getJSONArray(name);
    }

    /**
     * A missing key or a JSON null gives null.
     */
    public String getString(String name) throws JSONException {
        if (json.isNull(name) || !json.has(name)) {
            return null;
        }
        return json.getString(name);
    }

    /**
     * A missing key or a JSON null gives -1, like getInt.
     */
    public long getLong(String name) throws JSONException {
        if (json.isNull(name) || !json.has(name)) {
            return -1;
        }
        return json.getLong(name);
    }

    /**
     * A missing key or a JSON null gives false.
     */
    public boolean getBoolean(String name) throws JSONException {
        if (json.isNull(name) || !json.has(name)) {
            return false;
        }
        return json.getBoolean(name);
    }

    /**
     * The raw object under name; a missing key or a JSON null gives null.
     */
    public JSONObject getJsonObject(String name) throws JSONException {
        if (json.isNull(name) || !json.has(name)) {
            return null;
        }
        return json.getJSONObject(name);
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    /**
     * Number of keys of the wrapped object.
     */
    public int length() {
        return json.length();
    }
}
