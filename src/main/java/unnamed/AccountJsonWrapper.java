/*
 * Wraps an org.json object and reads fields with defaults, so a missing or JSON-null field yields
 * "", 0 or null instead of an exception. If the string constructor cannot parse its input, the
 * wrapped object is left null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountJsonWrapper {
    private JSONObject json;

    public AccountJsonWrapper(String jsonString) {
        try {
            json = new JSONObject(jsonString);
        } catch (Exception e) {
            json = null;
        }
    }

    public AccountJsonWrapper(JSONObject object) {
        json = object;
    }

    public String getString(String name) throws JSONException {
        if (!json.isNull(name) && json.has(name)) {
            return json.getString(name);
        }
        return "";
    }

    /**
     * A value that is present but not numeric still makes getInt throw JSONException.
     */
    public int getInt(String name) throws JSONException {
        if (!json.isNull(name) && json.has(name)) {
            return json.getInt(name);
        }
        return 0;
    }

    public JSONObject getJsonObject(String name) throws JSONException {
        if (!json.isNull(name) && json.has(name)) {
            return json.getJSONObject(name);
        }
        return null;
    }
}
