/*
 * Handles text/markup saves: the extra, cast to String, becomes the body value, and toValues
 * copies it into text1. A non-string extra is swallowed in fillBody and leaves no body key, so
 * toValues then returns null.
 */
package unnamed;

import android.content.ContentValues;

import org.json.JSONObject;

public class TextCollectHandler implements CollectTypeHandler {

    @Override
    public void fillBody(Object object, JSONObject json) {
        try {
            json.put("body", (String) object);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public String getType() {
        return "text/markup";
    }

    @Override
    public ContentValues toValues(JSONObject json) {
        try {
            String body = json.getString("body");
            ContentValues values = new ContentValues();
            values.put("text1", body);
            return values;
        } catch (Exception e) {
            return null;
        }
    }

}
